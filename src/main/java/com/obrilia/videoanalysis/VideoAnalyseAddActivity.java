/*
 * Shows a grid of videos in display mode 3, leaving out the ids passed in "ExtraAddedVideos". A
 * selection sets RESULT_OK with the id under "ExtraAddVideoId" and closes the screen.
 */
package com.obrilia.videoanalysis;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.activities.GoogleBaseActivity;
import com.obrilia.fragments.VideoGridFragment;
import com.obrilia.fragments.VideoSelectionListener;

/**
 * Lets the user pick a video and returns its id as the result.
 */
public class VideoAnalyseAddActivity extends GoogleBaseActivity implements VideoSelectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_analyse_add);
        setupActionBar();
        initViews();

        // The grid fragment comes from the layout, so setContentView must run before this lookup.
        VideoGridFragment videoGrid = (VideoGridFragment)getSupportFragmentManager()
                .findFragmentById(R.id.video_list_fragment);

        videoGrid.setDisplayMode(3);
        videoGrid.setExcludedIds(getIntent().getLongArrayExtra("ExtraAddedVideos"));
        FlurryAgent.logEvent(VideoAnalyseAddActivity.class.getSimpleName());
    }

    @Override
    protected void initViews() {
        // unused
    }

    @Override
    protected void bindListeners() {
        // unused.
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    @Override
    protected void setupActionBar() {
        getActionBar().setTitle(getString(R.string.title_add_video));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up navigation finishes without setting a result, so the caller gets the default
     * RESULT_CANCELED and adds no pane. Every other item is left unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        }
        return handled;
    }

    /**
     * Returns the picked id to the caller and closes, so one pick adds one pane.
     */
    @Override
    public void onVideoSelected(long id) {
        Intent data = new Intent();
        data.putExtra("ExtraAddVideoId", id);
        setResult(RESULT_OK, data);
        finish();
    }
}
