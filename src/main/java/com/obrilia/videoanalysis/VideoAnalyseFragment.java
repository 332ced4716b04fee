/*
 * Plays one stored video on a TextureView, with a drawing layer above it, as one panel of the
 * analysis activity. onActivityCreated loads the video record by external URI or by id and adds
 * the paint view. When the surface becomes available, openVideo prepares the player, and
 * onPrepared starts playback, both timers, the aspect-fit layout and the bookmarks.
 * PositionTimerTask ticks post PositionUpdater onto the handler to refresh the label and seek bar.
 * Frame stepping sets pendingFrame, which lays an extracted frame image over the video and makes
 * time and seek-bar values come from that frame rather than from the player. Zoom and highlight
 * modes swap the visible controls, and surface destruction stops the timers and releases the
 * Surface.
 */
package com.obrilia.videoanalysis;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.fragments.BaseViewFragment;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.ImageUtil;
import com.obrilia.utils.PrefsUtils;
import com.obrilia.utils.VideoActions;
import com.obrilia.views.BookmarkIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * <p/>
 * Represents a single analysis fragment. Contains the drawable canvas and TextureView for an
 * individual video.
 * <p/>
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoAnalyseFragment extends BaseViewFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = VideoAnalyseFragment.class.getSimpleName();

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String EXTRA_INDEX = "ExtraIndex";
    private static final String EXTRA_TAG = "ExtraTag";
    private static final String EXTRA_ID = "ExtraId";
    private static final String EXTRA_START_POSITION = "ExtraStartPosition";
    private static final String EXTRA_EXTERNAL_VIDEO_URI = "ExtraExternalVideoUri";

    /**
     * Position of this panel among the activity's videos, taken from the arguments and replaceable
     * through setIndex.
     */
    private int index;
    /**
     * Sizes for the root view's LinearLayout params in onCreateView, so
     * setLayoutWidth/setLayoutHeight must be called before the view is created; otherwise both
     * stay 0.
     */
    private int layoutHeight;
    private int layoutWidth;

    /**
     * Looked up only when no external URI was supplied.
     */
    private long analysisId;
    private String externalVideoUri;
    /**
     * Player time in ms to seek to once prepared; 0 means play from the start.
     */
    private long startPosition;

    /**
     * Index of the extracted frame currently shown over the video by showFrame, with 0 doubling as
     * "no frame pending". While it is non-zero, the seek bar, the label and getPlaybackPosition
     * are derived from this frame through toVideoPosition instead of from the player.
     */
    private int pendingFrame = 0;
    /**
     * True from a user seek-bar change until tracking stops; updateSeekBar leaves the bar alone
     * meanwhile, so timer ticks don't pull the thumb away from the finger.
     */
    private boolean seeking = false;
    private boolean dragging = false;
    private float dragStartX = 0f;
    /**
     * Player position in ms at startDrag. Every updateDrag offsets from this value, not from the
     * previous seek.
     */
    private int scrubStart;

    private boolean zoomed;

    private Uri videoUri;

    /**
     * Loaded in onActivityCreated. When it is null the activity is finished and no player or paint
     * view is set up.
     */
    public VideoEntry analysis;

    private View rootView;
    private RelativeLayout container;

    public SeekBar seekBar;
    public MediaPlayer mediaPlayer;

    /**
     * Both timers are created in onPrepared and cancelled in onSurfaceTextureDestroyed or
     * onDestroy.
     */
    private Timer progressTimer;
    private Timer updateTimer;
    /**
     * The player's Surface over the TextureView's current SurfaceTexture; released with it.
     */
    private Surface videoSurface;

    private View borderView;
    private View infoView;
    private ImageView canvasView;
    private TextureView textureView;
    public VideoAnalysePaintView paintView;
    private BookmarkIndicator bookmarkIndicator;
    private TextView timeView, titleView, instructionsView;
    /**
     * Package-private because SnapshotHider hides and clears it.
     */
    ImageView snapshotPreview;

    /**
     * Set in onPrepared; the time and seek-bar updates do nothing until then.
     */
    private boolean prepared;

    /**
     * Double-size capture of the texture view, held while zooming. When it is non-null, onTouch
     * routes touches to handleZoomTouch. endZoom or clearZoom recycles it.
     */
    private Bitmap zoomBitmap;

    /**
     * Cycles 1, 2, 0 through advanceCanvasState; togglePlayback only really plays or pauses the
     * player when it is 0.
     */
    public int tapCount = 0;
    public boolean paused = false;
    public boolean highlighting = false;

    /**
     * Bound to the looper of the thread that creates the fragment. Timer tasks post their view
     * work here instead of touching views from the Timer thread.
     */
    Handler handler = new Handler();

    /**
     * Cached duration in ms, refreshed in updateTimeDisplay only while playing. Until the first
     * such tick it is 0, so toVideoPosition and the drag math give 0 offsets.
     */
    private int videoDuration;
    /**
     * 1 shows position / duration and 2 shows position / remaining; tapping the time label
     * switches between them.
     */
    private int timeMode = 1;

    /**
     * Raw screen coordinates of the press that starts a zoom pan.
     */
    private float touchDownX, touchDownY;

    /**
     * Packs the values into fragment arguments so they survive re-creation. A null URI is stored
     * as null, and onCreate reads that back as its empty default, so the id lookup is used.
     */
    public static VideoAnalyseFragment newInstance(int index, String tag, long analysisId,
                                                   long startPosition, Uri externalVideoUri) {
        VideoAnalyseFragment videoFragment = new VideoAnalyseFragment();
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_INDEX, index);
        extras.putString(EXTRA_TAG, tag);
        extras.putLong(EXTRA_ID, analysisId);
        extras.putLong(EXTRA_START_POSITION, startPosition);
        extras.putString(EXTRA_EXTERNAL_VIDEO_URI, externalVideoUri != null ? externalVideoUri.toString() : null);
        videoFragment.setArguments(extras);
        return videoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        index = getArguments().getInt(EXTRA_INDEX);
        analysisId = getArguments().getLong(EXTRA_ID);
        startPosition = getArguments().getLong(EXTRA_START_POSITION, 0);
        externalVideoUri = getArguments().getString(EXTRA_EXTERNAL_VIDEO_URI, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before anything below touches the view fields.
        rootView = inflater.inflate(R.layout.fragment_video_analyse, container, false);
        findViews();
        // Uses the sizes set through the setters, which are 0 if those were not called first.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO is opened only around the single lookup and closed right after.
        VideoDao dao = new VideoDao(getActivity());
        dao.open();
        // An external URI takes priority over the database id.
        if (externalVideoUri != null && !externalVideoUri.isEmpty()) {
            analysis = dao.getVideoByUri(externalVideoUri);
        } else {
            analysis = dao.getVideo(analysisId);
        }
        dao.close();

        if (analysis != null) {
            paintView = new VideoAnalysePaintView(getActivity());
            paintView.setVideoFragment(this);
            // Each tool setter gets the activity's matching button and the saved preference index,
            // which defaults to 0.
            paintView.setColor(((VideoAnalyseActivity) getActivity()).getColorButton(), PrefsUtils
                    .getPrefs(getActivity()).getInt("PrefColorCurrent", 0));
            paintView.setStroke(((VideoAnalyseActivity) getActivity()).getSizeButton(), PrefsUtils
                    .getPrefs(getActivity()).getInt("PrefStrokeCurrent", 0));
            paintView.setTool(((VideoAnalyseActivity) getActivity()).getToolButton(), PrefsUtils
                    .getPrefs(getActivity()).getInt("PrefToolCurrent", 0));

            container = (RelativeLayout) rootView;
            // Index 1 puts the paint view above the layout's first child and below the children
            // that follow it, because later children draw on top.
            container.addView(paintView, 1);

            // The player is created only once this listener reports a surface, through
            // onSurfaceTextureAvailable and openVideo, which needs analysis to be loaded.
            textureView.setSurfaceTextureListener(this);
            paintView.setOnTouchListener(this);
            ((VideoAnalyseActivity) getActivity()).layoutVideos();
            seekBar.setOnSeekBarChangeListener(this);

            int color = PrefsUtils.getPrefs(getActivity()).getInt(
                    "PrefAnalysisBackground",
                    getResources().getColor(R.color.default_analysis_background));
            rootView.setBackgroundColor(color);

            timeView.setOnClickListener(this);

            VideoActions.startFrameExtraction(getActivity(), analysis);
        } else {
            // With no record there is nothing to play, so the user is told and the activity
            // closes.
            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // No player exists when the video was not found or its surface never came.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The timers are stopped first. A tick already posted to the handler then finds
        // mediaPlayer null, and updateTimeDisplay and updateSeekBar skip it.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        updateTimer = null;
        progressTimer = null;

        if (mediaPlayer != null) {
            // The player is stopped and then released, and the field is cleared so that later null
            // checks hold.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        ImageUtil.clearImage(canvasView);
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        // Every view field is resolved from rootView here; onCreateView calls this right after
        // inflating.
        textureView = (TextureView) rootView.findViewById(R.id.video_view);

        canvasView = (ImageView) rootView.findViewById(R.id.video_canvas);

        timeView = (TextView) rootView.findViewById(R.id.video_time);
        titleView = (TextView) rootView.findViewById(R.id.video_title);
        seekBar = (SeekBar) rootView.findViewById(R.id.video_seek);
        borderView = rootView.findViewById(R.id.video_border);
        infoView = rootView.findViewById(R.id.video_info_container);
        snapshotPreview = (ImageView) rootView.findViewById(R.id.video_snapshot_preview);
        instructionsView = (TextView) rootView.findViewById(R.id.video_instructions);
        bookmarkIndicator = (BookmarkIndicator) rootView.findViewById(R.id.video_bookmark_indicator);
    }

    @Override
    protected void setUpListeners() {

    }

    /**
     * Opens the record's file on a new Surface over the given texture. This runs every time a
     * surface appears, so a surviving player is reset first, since setDataSource is only allowed
     * on an idle player.
     */
    private void openVideo(SurfaceTexture surface) {
        // Replaces any earlier Surface; onSurfaceTextureDestroyed releases the one held here.
        videoSurface = new Surface(surface);

        try {
            videoUri = Uri.parse(analysis.filename);

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }

            mediaPlayer.setDataSource(analysis.filename);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setLooping(true);

            // Preparation finishes asynchronously in onPrepared, which starts the timers and
            // playback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // A missing or unreadable file is told and closed like an error while playing.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

        titleView.setText(analysis.title);
    }

    /**
     * Runs every 200 ms through PositionUpdater. The label changes while playing or while a frame
     * is pending; when paused with no frame it keeps whatever onProgressChanged last wrote.
     */
    public void updateTimeDisplay() {
        if (mediaPlayer != null && prepared) {
            if (pendingFrame != 0 || mediaPlayer.isPlaying()) {
                updateTimeLabel(getPlaybackPosition());
            }
            if (mediaPlayer.isPlaying()) {
                videoDuration = mediaPlayer.getDuration();
            }
        }
    }

    /**
     * Formats through DateFormatUtils.formatColonMillis. For example, at 12,500 ms of a 60,000 ms
     * video, mode 1 shows 12,500 against 60,000 and mode 2 shows 12,500 against 47,500. Any other
     * mode leaves the text unchanged.
     */
    private void updateTimeLabel(long currentTime) {
        switch (timeMode) {
            case 1:
                timeView.setText(String.format("%s / %s",
                        DateFormatUtils.formatColonMillis(currentTime),
                        DateFormatUtils.formatColonMillis(videoDuration)));
                break;
            case 2:
                timeView.setText(String.format("%s / %s",
                        DateFormatUtils.formatColonMillis(currentTime),
                        DateFormatUtils.formatColonMillis(videoDuration - currentTime)));
                break;
        }
    }

    /**
     * Used while scrubbing. Unlike updateTimeLabel, it puts the duration before the position.
     */
    public void showDurationAndPosition(long position) {
        timeView.setText(String.format("%s / %s",
                DateFormatUtils.formatColonMillis(videoDuration),
                DateFormatUtils.formatColonMillis(position)));
    }

    /**
     * Runs on every timer tick. While playing with no frame pending, the bar's max and progress
     * are both set in player ms. With a frame pending, progress is that frame's time in ms,
     * computed from the cached duration.
     */
    final void updateSeekBar() {
        if (!seeking && textureView != null && mediaPlayer != null) {
            if (prepared) {
                if (pendingFrame == 0) {
                    if (mediaPlayer.isPlaying()) {
                        seekBar.setMax(mediaPlayer.getDuration());
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                } else {
                    int pos = toVideoPosition(pendingFrame);
                    seekBar.setProgress(pos);
                }
            }
        }
    }

    /**
     * Converts player time to a frame index. For example, framesVisible 300, duration 10,000 ms
     * and position 2,500 ms give a ratio of 0.03 and frame 75. A pending frame is returned as it
     * is.
     */
    public int getAnalysisPosition() {
        // Return the current pending frame, if there is one,
        // otherwise use the video position.
        if (pendingFrame != 0) {
            return pendingFrame;
        } else {
            double ratio = (double) analysis.framesVisible / mediaPlayer.getDuration();
            return (int) Math.abs(ratio * mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Inverse of getAnalysisPosition, using the cached videoDuration. For example, 10,000 ms over
     * 300 frames gives about 33.33 ms per frame, so frame 75 maps to 2,500 ms.
     */
    public int toVideoPosition(int frameIndex) {
        float ratio = (float) videoDuration / analysis.framesVisible;
        return (int) Math.abs(ratio * frameIndex);
    }

    /**
     * Shows an extracted frame file over the video, fitted inside canvasView from the top-left
     * corner, and marks it as the pending frame.
     */
    public void showFrame(File file, int frameIndex) {
        ImageUtil.clearImage(canvasView);

        Bitmap frameBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        int w, h;

        // A landscape frame is turned 90 degrees when the texture view is portrait. For example, a
        // 1920x1080 frame becomes 1080x1920.
        if (frameBitmap != null && frameBitmap.getWidth() > frameBitmap.getHeight() && textureView.getWidth() < textureView.getHeight()) {
            Matrix rotator = new Matrix();
            rotator.postRotate(90);
            frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), rotator, true);
            w = frameBitmap.getWidth();
            h = frameBitmap.getHeight();
            canvasView.setImageBitmap(frameBitmap);
        } else if (frameBitmap != null) {
            w = frameBitmap.getWidth();
            h = frameBitmap.getHeight();
            canvasView.setImageBitmap(frameBitmap);
        } else {
            w = 0;
            h = 0;
            frameBitmap = null;
        }

        // The smaller ratio keeps the whole frame inside the canvas. For example, a 1000x500
        // canvas and a 640x480 frame give ratios 1.5625 and 1.0417, so the frame is drawn at
        // 667x500.
        float ratioWidth = (float) canvasView.getWidth() / w;
        float ratioHeight = (float) canvasView.getHeight() / h;
        float ratio = ratioWidth <= ratioHeight ? ratioWidth : ratioHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio, 0, 0);

        canvasView.setImageMatrix(matrix);
        // The image matrix only takes effect with the MATRIX scale type.
        canvasView.setScaleType(ImageView.ScaleType.MATRIX);
        canvasView.invalidate();
        canvasView.setVisibility(View.VISIBLE);

        // Recorded even when decoding failed, so position and seek-bar values follow this frame.
        pendingFrame = frameIndex;

        // While zoomed, the paint view gets the new frame at twice its fitted size, so the zoom
        // follows frame steps. The 640-wide example becomes about 1,333 px wide.
        if (zoomed && frameBitmap != null) {
            int scaledWidth = (int) (frameBitmap.getWidth() * ratio * 2.0f);
            int scaledHeight = (int) (ratio * frameBitmap.getHeight() * 2.0f);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(frameBitmap, scaledWidth, scaledHeight, false);
            paintView.setZoomBitmap(scaledBitmap);
            paintView.invalidate();
        }
    }

    /**
     * Any touch on the paint view makes this the selected video: the previous video's border is
     * hidden, this one is selected and its own border is shown. Returning false outside zoom lets
     * the paint view handle the event itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        VideoAnalyseActivity videoAnalyseActivity = (VideoAnalyseActivity) getActivity();
        if (videoAnalyseActivity.getCurrentVideo().getBorderView() != null) {
            videoAnalyseActivity.getCurrentVideo().getBorderView().setVisibility(View.GONE);
        }

        videoAnalyseActivity.selectVideo(this);

        if (borderView != null) {
            borderView.setVisibility(View.VISIBLE);
        }

        boolean handled = false;

        if (zoomBitmap != null) {
            handleZoomTouch(motionEvent);
            handled = true;
        }

        return handled;
    }

    /**
     * Needs a created player, because the scrub base comes from its current position.
     */
    public void startDrag(float startX) {
        dragging = true;
        dragStartX = startX;
        scrubStart = mediaPlayer.getCurrentPosition();
    }

    /**
     * Seeks relative to scrubStart once the finger has moved more than 10 px. For example, with a
     * 60,000 ms video on a 1,000 px wide view, a 200 px drag gives 200/4 × 60 = 3,000 ms ahead,
     * and dragging left goes back.
     */
    public void updateDrag(float x) {
        if (dragging) {
            float dragX = x - dragStartX;

            if (dragX > 10 || dragX < -10) {
                int delta = (int) (((dragX / 4) * ((float) videoDuration / textureView.getWidth())));
                int newPos = scrubStart + delta;
                mediaPlayer.seekTo(newPos);
                showDurationAndPosition(newPos);
            }
        }
    }

    public void endDrag() {
        dragging = false;
        dragStartX = 0f;
    }

    /**
     * Pans the zoom image by the offset from the press point, in raw screen coordinates. A move
     * passes true and the release passes false, and the release then ends the zoom through
     * endZoom.
     */
    private void handleZoomTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float thisTouchX = event.getRawX();
                float thisTouchY = event.getRawY();
                float xDiff = thisTouchX - touchDownX;
                float yDiff = thisTouchY - touchDownY;
                paintView.setZoomBitmap(zoomBitmap, xDiff, yDiff, false);
                paintView.invalidate();
                endZoom();
                break;
            case MotionEvent.ACTION_MOVE:
                xDiff = event.getRawX() - touchDownX;
                yDiff = event.getRawY() - touchDownY;
                paintView.setZoomBitmap(zoomBitmap, xDiff, yDiff, true);
                paintView.invalidate();
                break;
        }
    }

    /**
     * Brings back the seek bar and bookmark indicator, hides the instructions, resets the press
     * point and recycles the zoom capture.
     */
    public void endZoom() {
        seekBar.setVisibility(View.VISIBLE);
        bookmarkIndicator.setVisibility(View.VISIBLE);
        instructionsView.setVisibility(View.GONE);
        touchDownX = 0f;
        touchDownY = 0f;

        if (zoomBitmap != null) {
            zoomBitmap.recycle();
            zoomBitmap = null;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reacts only to user changes; the progress set by updateSeekBar arrives with fromUser false
     * and is ignored. A user change drops any pending frame, seeks the player and hides the frame
     * image.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            if (fromUser && pendingFrame != 0) {
                pendingFrame = 0;
                seeking = true;
                mediaPlayer.seekTo(progress);
                ImageUtil.clearImage(canvasView);
                canvasView.setVisibility(View.GONE);
                if (!mediaPlayer.isPlaying()) {
                    // updateTimeDisplay skips a paused player with no pending frame, so the label
                    // is written here instead.
                    updateTimeLabel(progress);
                }
            } else if (fromUser && pendingFrame == 0) {
                seeking = true;
                mediaPlayer.seekTo(progress);
                ImageUtil.clearImage(canvasView);
                canvasView.setVisibility(View.GONE);
                if (!mediaPlayer.isPlaying()) {
                    updateTimeLabel(progress);
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Timer ticks may move the bar again.
        seeking = false;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public View getBorderView() {
        return borderView;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    /**
     * Runs after each prepareAsync, including reopens after the surface returns. Both timers are
     * created fresh here: one runs every 50 ms after 50 ms, the other every 200 ms after 100 ms.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;

        progressTimer = new Timer();
        progressTimer.schedule(new PlaybackTimerTask(this, analysis.analysed, handler), 50, 50);

        updateTimer = new Timer();
        updateTimer.schedule(new PositionTimerTask(this), 100, 200);

        // Playback starts before the seek; a failed seek is only logged and playback continues
        // from the start.
        if (startPosition != 0) {
            mediaPlayer.start();
            try {
                mediaPlayer.seekTo((int) startPosition);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Could not seek to position");
            }
        } else {
            mediaPlayer.start();
        }

        // Needs the video size, which the player knows only once prepared.
        applyVideoLayout(false);

        // The bookmark indicator is scaled to the player's duration in ms.
        bookmarkIndicator.setDuration(mediaPlayer.getDuration());

        BookmarkDao dao = new BookmarkDao(getActivity());
        dao.open();
        // If the DAO returns null, the indicator keeps no bookmarks.
        ArrayList<VideoSummary> summaries = dao.getBookmarksByVideo(analysis.id);
        if (summaries != null) {
            bookmarkIndicator.setBookmarks(summaries);
        }
        dao.close();
    }

    /**
     * Sizes the texture view and the canvas identically, so frame images line up with the video.
     * onPrepared passes false, which fits the video's aspect ratio into the screen width minus the
     * button column and the full screen height.
     */
    private void applyVideoLayout(boolean full) {
        ViewGroup.LayoutParams playerParams = textureView.getLayoutParams();
        ViewGroup.LayoutParams canvasParams = canvasView.getLayoutParams();
        if (full) {
            playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            canvasParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            canvasParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
            int containerWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() -
                    getResources().getDimensionPixelSize(R.dimen.player_button_size);
            int containerHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            float containerRatio = (float) containerWidth / containerHeight;
            // For example, a 1920x1080 screen with a 120 px button gives a 1800x1080 container,
            // ratio 1.667. A 1280x720 video, ratio 1.778, is wider, so it gets 1800x1012.
            if (videoRatio > containerRatio) {
                playerParams.width = containerWidth;
                playerParams.height = (int) (containerWidth / videoRatio);
                canvasParams.width = containerWidth;
                canvasParams.height = (int) (containerWidth / videoRatio);
            } else {
                playerParams.width = (int) (containerHeight * videoRatio);
                playerParams.height = containerHeight;
                canvasParams.width = (int) (containerHeight * videoRatio);
                canvasParams.height = containerHeight;
            }
        }
        textureView.setLayoutParams(playerParams);
        canvasView.setLayoutParams(canvasParams);
    }

    /**
     * Entering zoom pauses the player, tells the activity to show the paused state, swaps the
     * controls for instructions and hands the paint view a doubled capture with zero offset.
     * Calling it again clears the zoom.
     */
    public void toggleZoom() {
        if (!zoomed) {
            pausePlayback();

            ((VideoAnalyseActivity) getActivity()).updatePlayButton(false);

            seekBar.setVisibility(View.GONE);
            bookmarkIndicator.setVisibility(View.GONE);
            instructionsView.setText(R.string.video_analyse_zoom_instructions);
            instructionsView.setVisibility(View.VISIBLE);

            Bitmap bitmap = textureView.getBitmap();

            // The first capture is only measured and then recycled; for example, 1080x608 gives
            // 2160x1216 for the scaled second capture.
            int width = (int) ((float) bitmap.getWidth() * 2f);
            int height = (int) ((float) bitmap.getHeight() * 2f);

            bitmap.recycle();

            zoomBitmap = Bitmap.createScaledBitmap(textureView.getBitmap(), width, height, false);
            paintView.setZoomBitmap(zoomBitmap, 0f, 0f, true);
            paintView.invalidate();
            zoomed = true;
        } else {
            clearZoom();
        }
    }

    /**
     * Shared by toggleZoom and restartPlayback. It frees the capture, removes it from the paint
     * view and leaves zoom mode.
     */
    private void clearZoom() {
        if (zoomBitmap != null) {
            zoomBitmap.recycle();
            zoomBitmap = null;
        }

        paintView.clearZoomBitmap();
        paintView.invalidate();
        zoomed = false;
    }

    /**
     * Restarts on completion unless the PREF_VIDEOLOOP preference is false; it defaults to true.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (PrefsUtils.getPrefs(getActivity()).getBoolean("PREF_VIDEOLOOP", true)) {
            mediaPlayer.start();
        }
    }

    /**
     * openVideo also calls this directly for failures while opening. Returning false tells
     * MediaPlayer that the error was not handled, so it goes on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        FlurryAgent.onError("VideoAnalyseFragment_onError", "Error playing; what = " + what, "");
        Log.e(TAG, "Error playing video; " + what + ", " + extra);
        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
        getActivity().finish();
        return false;
    }

    public void hideControls() {
        seekBar.setVisibility(View.GONE);
        bookmarkIndicator.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        bookmarkIndicator.setVisibility(View.GONE);
    }

    public void showControls() {
        seekBar.setVisibility(View.VISIBLE);
        bookmarkIndicator.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
        bookmarkIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a created player.
     */
    public void pausePlayback() {
        paused = true;
        mediaPlayer.pause();
    }

    /**
     * Clears only the flag and leaves the player as it is.
     */
    public void clearPausedFlag() {
        paused = false;
    }

    /**
     * When a frame is pending, the player first seeks to that frame's time, so playback resumes
     * from the frame being viewed. Clearing pendingFrame then returns time and seek-bar values to
     * the player.
     */
    public void restartPlayback() {
        clearZoom();

        if (pendingFrame != 0) {
            int position = toVideoPosition(pendingFrame);
            mediaPlayer.seekTo(position);
        }

        pendingFrame = 0;
        mediaPlayer.start();
        paused = false;
    }

    /**
     * Builds a snapshot by drawing the background colour, then the frame file for the current
     * analysis position fitted and centred, then the paint view's drawing stretched over the whole
     * container. It returns null when that frame file doesn't exist.
     */
    public Bitmap captureFrame() {
        Bitmap bitmap = null;

        int analysisPosition = getAnalysisPosition();
        File file = CoachApplication.getDirectories().getFrameFile(analysis.videoId, analysisPosition);
        if (file.exists()) {
            int viewWidth = rootView.findViewById(R.id.video_frame_container).getWidth();
            int viewHeight = rootView.findViewById(R.id.video_frame_container).getHeight();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            Rect rect = new Rect(0, 0, viewWidth, viewHeight);
            Bitmap frameBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

            Matrix matrix = new Matrix();
            // For example, with a 1000x500 container and a 640x480 frame, ratio = min(1.5625,
            // 1.0417) = 1.0417. The frame is drawn 667x500 with dx ≈ 167 and dy = 0.
            float ratio = Math.min((float) viewWidth / frameBitmap.getWidth(),
                    (float) viewHeight / frameBitmap.getHeight());
            float dx = (viewWidth - frameBitmap.getWidth() * ratio) * 0.5f;
            float dy = (viewHeight - frameBitmap.getHeight() * ratio) * 0.5f;
            matrix.setScale(ratio, ratio);
            matrix.postTranslate(dx, dy);

            int background = PrefsUtils.getPrefs(getActivity()).getInt("PrefAnalysisBackground",
                    getResources().getColor(R.color.default_analysis_background));

            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(background);
            canvas.drawBitmap(frameBitmap, matrix, paint);
            // A null source rectangle draws the whole paint bitmap, scaled into the container
            // rectangle.
            canvas.drawBitmap(paintView.canvasBitmap, null, rect, paint);

            // The preview appears and SnapshotHider hides it after 3 s.
            showSnapshotPreview(bitmap);
        }
        return bitmap;
    }

    private void showSnapshotPreview(Bitmap bitmap) {
        snapshotPreview.setImageBitmap(bitmap);
        snapshotPreview.setVisibility(View.VISIBLE);
        handler.postDelayed(new SnapshotHider(this), 3000L);
    }

    /**
     * Returns ms: the pending frame's time when there is one, otherwise the player's.
     */
    public int getPlaybackPosition() {
        return pendingFrame != 0 ? toVideoPosition(pendingFrame) : mediaPlayer.getCurrentPosition();
    }

    /**
     * Each call hides the frame image. For example, tapCount goes 0→1 and returns 1, then 1→2 and
     * returns 2, then 2→0, which starts the player if it isn't playing and returns 0.
     */
    public int advanceCanvasState() {
        tapCount++;
        if (tapCount > 2) {
            tapCount = 0;
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }

        ImageUtil.clearImage(canvasView);
        canvasView.setVisibility(View.GONE);

        return tapCount;
    }

    /**
     * The first call enters highlight mode and swaps the controls for instructions. A later call
     * clears the highlight if paintView.highlightEnabled is set; otherwise it leaves the mode and
     * restores the controls.
     */
    public void toggleHighlight() {
        if (!highlighting) {
            highlighting = true;
            paintView.setHighlight(true);
            paintView.invalidate();
            infoView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            bookmarkIndicator.setVisibility(View.GONE);
            instructionsView.setText(R.string.video_analyse_hightlight_instructions);
            instructionsView.setVisibility(View.VISIBLE);
        } else {
            if (paintView.highlightEnabled) {
                clearHighlight();
            } else {
                highlighting = false;
                paintView.setHighlight(false);
                paintView.invalidate();
                infoView.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                bookmarkIndicator.setVisibility(View.VISIBLE);
                instructionsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the controls only when in highlight mode, and leaves the highlighting flag
     * unchanged.
     */
    public void clearHighlight() {
        paintView.disableHighlight();
        if (highlighting) {
            infoView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            bookmarkIndicator.setVisibility(View.VISIBLE);
            instructionsView.setVisibility(View.GONE);
        }
    }

    /**
     * The new mode appears on the next update tick while playing or while a frame is pending.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_time) {
            if (timeMode == 1) {
                timeMode = 2;
            } else if (timeMode == 2) {
                timeMode = 1;
            }
        }
    }

    /**
     * Runs on every surface creation, so after a destroyed surface comes back the player is
     * reopened and onPrepared runs again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openVideo(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The timers stop with the surface; onPrepared starts them again when the surface returns
        // and the video is opened on it.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * With tapCount 0 this is a real play/pause, and playing also drops any pending frame through
     * restartPlayback. Otherwise resuming only clears the paused flag, and the player restarts
     * when advanceCanvasState wraps tapCount to 0.
     */
    public void togglePlayback() {
        if (tapCount == 0) {
            if (!mediaPlayer.isPlaying()) {
                canvasView.setImageBitmap(null);
                restartPlayback();
                ((VideoAnalyseActivity) getActivity()).updatePlayButton(true);
            } else {
                pausePlayback();
                ((VideoAnalyseActivity) getActivity()).updatePlayButton(false);
            }
        } else {
            if (paused) {
                clearPausedFlag();
                ((VideoAnalyseActivity) getActivity()).updatePlayButton(true);
            } else {
                pausePlayback();
                ((VideoAnalyseActivity) getActivity()).updatePlayButton(false);
            }
        }
    }

    /**
     * Adds the bookmark to the indicator only; nothing is stored here.
     */
    public void addBookmark(VideoSummary summary) {
        bookmarkIndicator.addBookmark(summary);
    }
}
