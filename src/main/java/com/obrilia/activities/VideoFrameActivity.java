/*
 * Shows one extracted frame image of a stored video, chosen by the ExtraId and ExtraFrame extras,
 * with the frame's time offset as the action bar title. onCreate loads the VideoEntry once, and
 * showFrame, onTouchEvent and the menu all read that record and the current frameIndex. Each tap
 * steps to the next frame. The analyse item opens VideoAnalyseActivity at the frame's time, and
 * the share item sends a PNG copy of the frame.
 */
package com.obrilia.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.FileUtils;
import com.obrilia.utils.PrefsUtils;
import com.obrilia.videoanalysis.VideoAnalyseActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a video frame
 */
public class VideoFrameActivity extends GoogleBaseActivity {

    private ImageView frameImage;
    private TextView notAvailableText;
    private long videoId;
    private VideoEntry videoRecord;
    /**
     * Current frame, changed by taps and read by the menu actions.
     */
    private int frameIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_frame);

        // Missing extras default to video id 0 and frame 0.
        videoId = getIntent().getLongExtra("ExtraId", 0L);
        frameIndex = getIntent().getIntExtra("ExtraFrame", 0);

        VideoDao dao = new VideoDao(this);
        dao.open();
        // Loaded once here; showFrame and the menu use this record without reloading it.
        videoRecord = dao.getVideo(videoId);
        dao.close();
        
        setupActionBar();
        initViews();
        showFrame(frameIndex);
        
        // Set background based on theming
        int background = PrefsUtils.getPrefs(this).getInt("PrefAnalysisBackground",
                getResources().getColor(R.color.default_analysis_background));
        // The colour comes from PrefAnalysisBackground and falls back to
        // default_analysis_background.
        findViewById(R.id.video_frame_activity).setBackgroundColor(background);
        
        // Submit analytics
        FlurryAgent.logEvent("VideoFrameActivity");
    }

    private void showFrame(int frameIndex) {
        // Load video frame
        File frameImageFile = CoachApplication.getDirectories().getFrameFile(videoRecord.videoId, frameIndex);
        // A missing frame file shows the not-available text instead of the image.
        if (frameImageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(frameImageFile.getAbsolutePath());
            frameImage.setImageBitmap(bitmap);
            frameImage.setVisibility(View.VISIBLE);
            notAvailableText.setVisibility(View.GONE);
        } else {
            frameImage.setVisibility(View.GONE);
            notAvailableText.setVisibility(View.VISIBLE);
        }

        // Show timing
        if (videoRecord.duration != 0 && videoRecord.framesVisible != 0) {
            // Integer division happens first: a duration of 1000 with 3 visible frames gives 333
            // per frame, so frame 2 yields 666. Frame 0 gives 0, which shows as an empty title.
            long time = videoRecord.duration / videoRecord.framesVisible * frameIndex;
            if (time == 0) {
                getActionBar().setTitle("");
            } else {
                getActionBar().setTitle(DateFormatUtils.formatMinutesSecondsMillis(time));
            }
        } else {
            getActionBar().setTitle("");
        }
    }

    @Override
    protected void initViews() {
        frameImage = (ImageView) findViewById(R.id.video_frame_image);
        notAvailableText = (TextView) findViewById(R.id.video_frame_not_available);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void setupActionBar() {
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_video_frame, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.menu_item_frame_analyse:
                // Open video analysis
                Intent intent = new Intent(this, VideoAnalyseActivity.class);
                intent.putExtra("ExtraId", videoId);
                // Uses the same per-frame time as showFrame; the start position is left out when
                // either value is zero.
                if (videoRecord.duration != 0 && videoRecord.framesVisible != 0) {
                    intent.putExtra("ExtraStartPosition",
                            ((videoRecord.duration / videoRecord.framesVisible) * frameIndex));
                }
                startActivity(intent);
                // The frame screen finishes, so back from the analysis returns to the screen
                // before it.
                finish();
                break;

            case R.id.menu_item_frame_share:
                // Create share file
                File frameImageFile = CoachApplication.getDirectories().getFrameFile(videoRecord.videoId, frameIndex);
                // Always the same file name, so each share overwrites the previous copy.
                File shareFile = new File(CoachApplication.getDirectories().shareDir, "share.png");
                try {
                    FileUtils.copyFile(frameImageFile, shareFile);
                    Uri shareUri = Uri.fromFile(shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    shareIntent.setType("image/png");
                    startActivity(shareIntent);
                } catch (IOException e) {
                    // If the copy fails, a generic error toast shows and nothing is sent.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                result = false;
                break;
        }

        return result;
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on finger lift, so one tap advances one frame.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            frameIndex++;
            // Wraps past framesVisible back to 1, not 0: with 5 visible frames, frame 5 steps to
            // 1.
            if (frameIndex > videoRecord.framesVisible) {
                frameIndex = 1;
            }
            showFrame(frameIndex);
        }
        return super.onTouchEvent(event);
    }
}
