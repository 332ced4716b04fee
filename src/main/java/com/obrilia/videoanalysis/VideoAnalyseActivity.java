/*
 * Runs a full-screen analysis screen that shows one or more video panes side by side and drives
 * the selected one from a shared toolbar. onCreate opens the first pane from either a content URI
 * or a stored entry id; later panes come back from a picker through onActivityResult, and each
 * pane goes through addVideo, which sizes it with computeVideoSize. The list videoFragments, the
 * selected pane currentVideo and the counter videoCount are shared by adding, removing, laying out
 * and selecting panes, so each pane's index must match its list position. initViews must run
 * before setupListeners and addVideo, which use the button fields it fills.
 */
package com.obrilia.videoanalysis;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.activities.GoogleBaseActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.SnapshotDao;
import com.obrilia.model.VideoMetadata;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.DateFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class VideoAnalyseActivity extends GoogleBaseActivity {

    private ImageButton playButton;
    private ImageButton clearButton;
    ImageButton toolButton;
    ImageButton colorButton;
    ImageButton sizeButton;
    ImageButton playSpeedButton;

    private ImageButton stepForwardButton;
    private ImageButton stepBackButton;
    private ImageButton addVideoButton;
    private ImageButton zoomOutButton;
    private ImageButton flipButton;
    ImageButton highlightButton;

    private RelativeLayout fragmentsContainer;
    private ImageButton snapshotButton;
    private ImageButton bookmarkButton;
    private ImageButton zoomInButton;
    private View buttonsContainer;
    /**
     * Where the menu key is in its cycle; it starts at ALL, with the toolbar and the pane controls
     * both shown.
     */
    private DisplayScope controlMode = DisplayScope.ALL;

    /**
     * Panes in the order they were added; a pane's index is its position here, and removeVideo and
     * layoutVideos rely on that.
     */
    ArrayList<VideoAnalyseFragment> videoFragments = new ArrayList<VideoAnalyseFragment>();
    /**
     * The pane the toolbar acts on; addVideo, removeVideo and selectVideo replace it.
     */
    VideoAnalyseFragment currentVideo;

    Handler handler = new Handler();
    /**
     * Cancelled and cleared in onPause and onDestroy, so it does not outlive the visible screen.
     */
    Timer playTimer;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver eventReceiver = new ProcessingReceiver(this);
    /**
     * Counts addVideo calls, so each new pane's tag is new. The add button is hidden by the number
     * of panes open, compared with R.integer.videoanalysis_maxvideos.
     */
    private int videoCount = 0;

    /**
     * Indexed by a pane's tapCount in selectVideo, so tapCount must stay between 0 and 2.
     */
    static final int[] speedIcons = { R.drawable.button_speed_normal, R.drawable.button_speed_one,
            R.drawable.button_speed_two };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_analyse);
        getActionBar().hide();

        initViews();

        setupListeners();
        updateAddButton();
        Intent intent = getIntent();
        long analysisId = getIntent().getLongExtra("ExtraId", 0);
        long posInMs = getIntent().getLongExtra("ExtraStartPosition", 0);

        // Both extras default to 0, so an intent with no id and no URI cannot open anything and
        // the screen closes with an error toast.
        if ((analysisId == 0) && (intent.getData() == null)) {
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A URI wins over an id; a URI pane starts with id 0 and position 0.
            if (intent.getData() != null) {
                addVideo(intent.getData(), 0, 0);
            } else {
                addVideo(null, analysisId, posInMs);
            }
        }

        IntentFilter filter = new IntentFilter("com.obrilia.services.Service.EventProcessing");
        registerReceiver(eventReceiver, filter);
        FlurryAgent.logEvent("VideoAnalyseActivity");
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot schedule again, so the field is nulled to show that a new one
        // is needed.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        super.onPause();
    }

    /**
     * Tags are "Video" plus the number of this addVideo call, so a pane added after a removal does
     * not take the tag of a pane still open. If the fragment manager already holds that tag (a
     * re-created screen), the existing fragment is reused instead of adding a duplicate.
     */
    public void addVideo(Uri path, long analysisId, long posInMs) {
        FragmentTransaction transaction;
        String tag = "Video" + (videoCount + 1);

        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction = getSupportFragmentManager().beginTransaction();

            // The index is the list size before the add, so the new pane's index equals the
            // position it takes in videoFragments.
            VideoAnalyseFragment newVideo = VideoAnalyseFragment.newInstance(videoFragments.size(), tag,
                    analysisId, posInMs, path);

            // Only the selected pane shows its border, so the old one is hidden before the new
            // pane takes over.
            if (currentVideo != null) {
                currentVideo.getBorderView().setVisibility(View.GONE);
            }
            currentVideo = newVideo;
            videoFragments.add(currentVideo);
            // Only the new pane gets sizes for the new count here; the other panes keep theirs
            // until layoutVideos runs.
            int[] sizes = computeVideoSize(videoFragments.size());
            currentVideo.setLayoutWidth(sizes[0]);
            currentVideo.setLayoutHeight(sizes[1]);
            transaction.add(R.id.fragmentscontainer_videos, currentVideo, tag);
            transaction.commit();
        } else {
            currentVideo = (VideoAnalyseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            videoFragments.add(currentVideo);
            int[] sizes = computeVideoSize(videoFragments.size());
            currentVideo.setLayoutWidth(sizes[0]);
            currentVideo.setLayoutHeight(sizes[1]);
        }
        updatePlayButton(true);
        // Raised after the tag is built, so two adds and one removal leave the counter at 2 and
        // the next tag is "Video3".
        videoCount++;
        if (videoFragments.size() >= getResources().getInteger(R.integer.videoanalysis_maxvideos)) {
            addVideoButton.setVisibility(View.GONE);

        } else {
            addVideoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns {width, height} in pixels for each pane when count panes are open. For example, two
     * panes in landscape on a 1920x1080 display give 960x1080 each, while two panes in portrait
     * give the full width and half the container height. Three and four panes both use half the
     * width and half the container height, and any other count returns {0, 0}.
     */
    private int[] computeVideoSize(int count) {
        int[] result = new int[2];
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        int width = displayMetrics.widthPixels;
        int halfWidth = displayMetrics.widthPixels / 2;
        switch (count) {
        case 1:
            result[0] = width;
            result[1] = displayMetrics.heightPixels;
            break;
        case 2:
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                result[0] = halfWidth;
                result[1] = displayMetrics.heightPixels;
            } else {
                result[0] = displayMetrics.widthPixels;
                result[1] = fragmentsContainer.getHeight() / 2;
            }
            break;
        case 3:
            result[0] = halfWidth;
            result[1] = fragmentsContainer.getHeight() / 2;
            break;
        case 4:
            result[0] = halfWidth;
            result[1] = fragmentsContainer.getHeight() / 2;
            break;
        }
        return result;
    }

    /**
     * Sets the add button from the multivideo flag; addVideo later sets it again from the pane
     * count.
     */
    private void updateAddButton() {

        if (!getResources().getBoolean(R.bool.videoanalysis_multivideo)) {
            addVideoButton.setVisibility(View.GONE);

        } else {
            addVideoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each listener gets this activity. The add, zoom-out and speed buttons are guarded because
     * findViewById returns null for an id the loaded layout lacks.
     */
    private void setupListeners() {

        playButton.setOnClickListener(new ToggleClickListener(this));
        toolButton.setOnClickListener(new ApplyFirstOptionClickListener(this));
        colorButton.setOnClickListener(new ApplySecondOptionClickListener(this));
        sizeButton.setOnClickListener(new ApplyThirdOptionClickListener(this));
        clearButton.setOnClickListener(new FirstModeClickListener(this));
        flipButton.setOnClickListener(new SecondModeClickListener(this));
        highlightButton.setOnClickListener(new HighlightToggleClickListener(this));
        if (addVideoButton != null) {
            addVideoButton.setOnClickListener(new AddVideosClickListener(this));
        }
        if (zoomOutButton != null) {
            zoomOutButton.setOnClickListener(new PrimaryClickListener(this));
        }
        stepBackButton.setOnTouchListener(new RewindTouchListener(this));
        stepForwardButton.setOnTouchListener(new ForwardTouchListener(this));
        if (playSpeedButton != null) {
            playSpeedButton.setOnClickListener(new ToggleIconClickListener(this));
        }
        snapshotButton.setOnClickListener(new ResetClickListener(this));
        bookmarkButton.setOnClickListener(new ActivityClickListener(this));
        zoomInButton.setOnClickListener(new PlayPauseClickListener(this));
    }

    /**
     * Closes the selected pane and selects the last pane left. At least one pane must remain,
     * because the list is read at size minus one afterwards.
     */
    final void removeVideo() {
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();
        // The pane's drawing bitmap is recycled and cleared first, so onDestroy's null check skips
        // it later.
        currentVideo.paintView.canvasBitmap.recycle();
        currentVideo.paintView.canvasBitmap = null;
        // Removal by index relies on the index matching the list position, which reindexVideos
        // restores after each removal.
        videoFragments.remove(currentVideo.getIndex());
        transaction.remove(currentVideo);
        transaction.commit();

        // Later panes shift down by one, so their indexes are renumbered before layoutVideos uses
        // them.
        reindexVideos();
        layoutVideos();

        currentVideo = videoFragments.get(videoFragments.size() - 1);
        currentVideo.getBorderView().setVisibility(View.VISIBLE);
        // A removal frees a slot, so another pane can be added.
        addVideoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Makes each pane's index equal to its list position again, e.g. panes 0, 2, 3 after a removal
     * become 0, 1, 2.
     */
    private void reindexVideos() {
        for (int i = 0; i < videoFragments.size(); i++) {
            videoFragments.get(i).setIndex(i);
        }
    }

    /**
     * true shows the pause icon, for a playing pane, and false shows the play icon.
     */
    public void updatePlayButton(boolean play) {
        Drawable icon;
        if (play) {
            icon = getResources().getDrawable(R.drawable.button_pause);
            playButton.setImageDrawable(icon);
        } else if (!play) {
            icon = getResources().getDrawable(R.drawable.button_play);
            playButton.setImageDrawable(icon);
        }
    }

    /**
     * A single pane, also the one left after a removal, gets the full size. Views get ids 1..n so
     * RelativeLayout rules can refer to them, and pane 0 (id 1) is the anchor.
     */
    public void layoutVideos() {
        // With no panes, nothing is changed.
        if (videoFragments.size() > 0) {
            for (int i = 0; i < videoFragments.size(); i++) {
                videoFragments.get(i).getView().setId(i + 1);

            }
            int orientation = getResources().getConfiguration().orientation;

            for (int i = 0; i < videoFragments.size(); i++) {
                View currentView = videoFragments.get(i).getView();

                // Every pane gets the same size, computed from the pane count.
                int[] sizes = computeVideoSize(videoFragments.size());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizes[0],
                        sizes[1]);

                // With two panes, portrait stacks the second below the first and landscape puts it
                // to the right. With three or four panes, pane 1 sits right of pane 0, pane 2
                // below pane 0, and pane 3 right of the container's third child and below its
                // second, giving a 2x2 grid.
                if ((i == 1) && (videoFragments.size() == 2)
                        && (orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    params.addRule(RelativeLayout.BELOW, 1);
                } else if (i == 1) {
                    params.addRule(RelativeLayout.RIGHT_OF, 1);
                } else if (i == 2) {
                    params.addRule(RelativeLayout.BELOW, 1);
                } else if (i == 3) {
                    params.addRule(RelativeLayout.RIGHT_OF, fragmentsContainer.getChildAt(2).getId());
                    params.addRule(RelativeLayout.BELOW, fragmentsContainer.getChildAt(1).getId());
                }
                currentView.setLayoutParams(params);
            }
        }
    }

    /**
     * Cancels the timer, drops the receiver registered in onCreate, then recycles each pane's
     * drawing bitmap that still exists; a pane may have no paint view or may already have recycled
     * its bitmap.
     */
    @Override
    public void onDestroy() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        unregisterReceiver(eventReceiver);
        for (int i = 0; i < videoFragments.size(); i++) {
            if ((videoFragments.get(i).paintView != null)
                    && (videoFragments.get(i).paintView.canvasBitmap != null)) {
                videoFragments.get(i).paintView.canvasBitmap.recycle();
                videoFragments.get(i).paintView.canvasBitmap = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Moves the selected pane by relPos frames, pausing it first so the play icon matches. With 30
     * frames, stepping back from frame 1 gives frame 30 and stepping forward from frame 30 gives
     * frame 1. If the frame's image file exists it is shown; otherwise the player seeks 1000 ms in
     * the step's direction and keeps its position when relPos is 0.
     */
    final void stepVideo(int relPos) {

        if (currentVideo.mediaPlayer.isPlaying()) {
            currentVideo.pausePlayback();
            updatePlayButton(false);
        }

        long mediaId = currentVideo.analysis.videoId;
        int frames = currentVideo.analysis.framesVisible;
        int currentFrameNumber = currentVideo.getAnalysisPosition();
        int frameNumber = currentFrameNumber + relPos;
        if (frameNumber < 1) {
            // wrap around to the last frame
            frameNumber = frames;
        } else if (frameNumber > frames) {
            frameNumber = 1;
        }

        File frameFile = CoachApplication.getDirectories().getFrameFile(mediaId, frameNumber);
        if (frameFile.exists()) {
            currentVideo.showFrame(frameFile, frameNumber);
        } else {
            int currentPos = currentVideo.mediaPlayer.getCurrentPosition();
            if (relPos < 0) {
                currentPos -= 1000; // 1 second jumps
            } else if (relPos > 0) {
                currentPos += 1000; // 1 second jumps
            }

            currentVideo.mediaPlayer.seekTo(currentPos);
            currentVideo.showDurationAndPosition(currentPos);
        }
    }

    @Override
    protected void bindListeners() {
        // unused
    }

    @Override
    protected void initViews() {
        playButton = (ImageButton)findViewById(R.id.button_videoanalysis_play);
        clearButton = (ImageButton)findViewById(R.id.button_videoanalysis_clear);
        toolButton = (ImageButton)findViewById(R.id.button_videoanalysis_tool);
        colorButton = (ImageButton)findViewById(R.id.button_videoanalysis_color);
        sizeButton = (ImageButton)findViewById(R.id.button_videoanalysis_size);
        stepForwardButton = (ImageButton)findViewById(R.id.button_videoanalysis_stepforward);
        stepBackButton = (ImageButton)findViewById(R.id.button_videoanalysis_stepback);
        playSpeedButton = (ImageButton)findViewById(R.id.button_videoanalysis_playspeed);
        snapshotButton = (ImageButton)findViewById(R.id.button_videoanalysis_snapshot);
        bookmarkButton = (ImageButton)findViewById(R.id.button_videoanalysis_bookmark);
        zoomInButton = (ImageButton)findViewById(R.id.button_videoanalysis_zoomIn);
        zoomOutButton = (ImageButton)findViewById(R.id.button_videoanalysis_zoomOut);
        addVideoButton = (ImageButton)findViewById(R.id.button_videoanalysis_addvideo);
        flipButton = (ImageButton)findViewById(R.id.button_videoanalysis_flip);
        highlightButton = (ImageButton)findViewById(R.id.button_videoanalysis_highlight);
        fragmentsContainer = (RelativeLayout)findViewById(R.id.fragmentscontainer_videos);
        buttonsContainer = findViewById(R.id.video_analyse_buttons_container);
    }

    @Override
    protected void setupActionBar() {
        // unused
    }

    public VideoAnalyseFragment getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Makes the tapped pane current and syncs the play, speed and highlight icons to its state.
     */
    public void selectVideo(VideoAnalyseFragment videoAnalyseFragment) {
        currentVideo = videoAnalyseFragment;
        // At tapCount 0 the player's own playing state sets the icon; at any other count the
        // pane's paused flag does.
        if (currentVideo.tapCount == 0) {
            if (currentVideo.mediaPlayer.isPlaying()) {
                updatePlayButton(true);
            } else {
                updatePlayButton(false);
            }
        } else {
            if (!currentVideo.paused) {
                updatePlayButton(true);
            } else {
                updatePlayButton(false);
            }
        }
        int speedIndex = currentVideo.tapCount;
        Drawable icon = getResources().getDrawable(speedIcons[speedIndex]);
        playSpeedButton.setImageDrawable(icon);

        if (currentVideo.highlighting == true) {
            highlightButton.setImageResource(R.drawable.button_highlight_on);
        } else {
            highlightButton.setImageResource(R.drawable.button_highlight);
        }
    }

    /**
     * Only the menu key is taken here; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            cycleControlMode();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Each press moves one step through ALL, PROGRESS and NONE: the first hides the toolbar, the
     * second hides the selected pane's controls, and the third shows both again. Only the current
     * pane's controls are hidden or shown.
     */
    private void cycleControlMode() {
        switch (controlMode) {
        case ALL:
            buttonsContainer.setVisibility(View.GONE);
            controlMode = DisplayScope.PROGRESS;
            break;
        case PROGRESS:
            currentVideo.hideControls();
            controlMode = DisplayScope.NONE;
            break;
        case NONE:
            currentVideo.showControls();
            buttonsContainer.setVisibility(View.VISIBLE);
            controlMode = DisplayScope.ALL;
            break;
        }

    }

    /**
     * Saves the pane's current frame to the device's image store, titled with the time as
     * "dd-MM-yyyy HH:mm" and described by the entry's notes. Only when the store returns a URI is
     * a snapshot record written with that URI, the entry and video ids and the playback position.
     * A missing frame and a failed save each show their own error toast.
     */
    final void takeSnapshot() {
        Date now = Calendar.getInstance().getTime();
        VideoEntry analysis = currentVideo.analysis;
        Bitmap frame = currentVideo.captureFrame();
        if (frame != null) {
            String title = String.format(getString(R.string.snapshot_title),
                    DateFormatUtils.formatDate(now, "dd-MM-yyyy HH:mm"));
            String uri = MediaStore.Images.Media.insertImage(getContentResolver(), frame, title,
                    analysis.notes);
            if (uri != null) {
                SnapshotDao snapshotDao = new SnapshotDao(this);
                snapshotDao.open();
                VideoMetadata metadata = new VideoMetadata();
                metadata.setItemId(analysis.id);
                metadata.setVideoId(analysis.videoId);
                metadata.setPath(uri);
                metadata.setPosition(currentVideo.getPlaybackPosition());
                metadata.setTitle(title);
                snapshotDao.insert(metadata);
                snapshotDao.close();
                Toast.makeText(this, R.string.snapshot_saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.snapshot_saved_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.snapshot_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clears the highlight and ends any zoom, stores a bookmark at the current playback position
     * with color 0, keeps the id the insert returns, and passes the bookmark to the pane.
     */
    final void addBookmark() {
        currentVideo.clearHighlight();
        currentVideo.endZoom();
        VideoEntry analysis = currentVideo.analysis;
        BookmarkDao bookmarkDao = new BookmarkDao(getActivityContext());
        bookmarkDao.open();
        VideoSummary bookmark = new VideoSummary();
        bookmark.parentId = analysis.id;
        bookmark.name = getString(R.string.bookmark_name);
        bookmark.timestamp = currentVideo.getPlaybackPosition();
        bookmark.color = 0;
        bookmark.itemId = bookmarkDao.insert(bookmark);
        Toast.makeText(this, R.string.video_analyse_add_bookmark_toast, Toast.LENGTH_SHORT).show();
        FlurryAgent.logEvent("VideoAnalyseActivity_addBookmark");
        bookmarkDao.close();
        currentVideo.addBookmark(bookmark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 with RESULT_OK carries the picked video id under "ExtraAddVideoId", as
        // VideoAnalyseAddActivity sets it; a missing extra gives id 0.
        if ((requestCode == 5) && (resultCode == RESULT_OK)) {
            addVideo(null, data.getLongExtra("ExtraAddVideoId", 0), 0);
            // Pins the screen to the current orientation, still letting the sensor choose which
            // way up, so it cannot switch between portrait and landscape after the pane has been
            // sized.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * @return the colorButton
     */
    public ImageView getColorButton() {
        return colorButton;
    }

    /**
     * @return the sizeButton
     */
    public ImageView getSizeButton() {
        return sizeButton;
    }

    /**
     * @return the toolButton
     */
    public ImageView getToolButton() {
        return toolButton;
    }
}
