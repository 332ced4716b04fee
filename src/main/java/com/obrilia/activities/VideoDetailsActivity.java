/*
 * Hosts the VideoDetailsFragment from the layout and builds the action bar menu from that
 * fragment's current video. The sync, unsync and star items depend on that video and on the
 * sign-in and sync settings. Menu items are forwarded to the fragment or to VideoActions. Notes
 * edited in VideoEditNotesActivity come back through onActivityResult under request code 8.
 */
package com.obrilia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.fragments.videodetails.VideoDetailsFragment;
import com.obrilia.utils.VideoActions;

public class VideoDetailsActivity extends GoogleBaseActivity {
    
    private static final String SCREEN_NAME = VideoDetailsActivity.class.getSimpleName();
    
    private VideoDetailsFragment detailsFragment;

    // whether the white preview menu variant is used
    private boolean previewMode;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        // Read from a boolean resource, so the resource configuration picks the white menu
        // variant.
        previewMode = getResources().getBoolean(R.bool.videodetails_preview);
        
        // Runs after setContentView because the fragment lookup needs the inflated layout;
        // bindListeners and setupActionBar are not called here.
        initViews();
        
        // Submit analytics
        FlurryAgent.logEvent(SCREEN_NAME);
    }
    
    @Override
    protected void initViews() {
        detailsFragment = (VideoDetailsFragment) getSupportFragmentManager().findFragmentById(
                R.id.video_details_fragment);
    }
    
    @Override
    protected void bindListeners() {
    }
    
    @Override
    protected void setupActionBar() {
    }
    
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Request 8 with RESULT_OK is what VideoEditNotesActivity.saveNotes returns, carrying the
        // saved text under ExtraVideoNotes; other results are ignored.
        if (request == 8 && result == Activity.RESULT_OK) {
            String notes = data.getStringExtra("ExtraVideoNotes");
            detailsFragment.setNotes(notes);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (previewMode) {
            inflater.inflate(R.menu.menu_video_details_white, menu);
        } else {
            inflater.inflate(R.menu.menu_video_details, menu);
        }
        // Clears the title and shows home as an up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Show Sync/Unsync accordingly
        if (!detailsFragment.video.parseSync && SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
            menu.findItem(R.id.menu_item_list_sync_online).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_list_sync_online).setVisible(false);
        }
        if (detailsFragment.video.parseSynced && SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
            menu.findItem(R.id.menu_item_list_unsync).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_list_unsync).setVisible(false);
        }

        // Show star with the video's favourite status
        if (detailsFragment.video.favourite) {
            menu.findItem(R.id.menu_item_list_star).setIcon(R.drawable.actionbar_button_star_on);
        } else {
            if (previewMode) {
                menu.findItem(R.id.menu_item_list_star).setIcon(R.drawable.actionbar_button_star_off_white);
            } else {
                menu.findItem(R.id.menu_item_list_star).setIcon(R.drawable.actionbar_button_star_off);
            }
        }

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_list_star:
                detailsFragment.toggleFavourite();
                // invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu, so the star
                // icon shows the new favourite state.
                invalidateOptionsMenu();
                break;
            case R.id.menu_item_list_share:
                VideoActions.shareVideo(this, detailsFragment.video);
                break;
            case R.id.menu_item_list_rename:
                detailsFragment.showRenameDialog();
                break;
            case R.id.menu_item_list_delete:
                // Delete first asks for confirmation and reports back through
                // VideoDetailsCallback.
                VideoActions.confirmDelete(this, detailsFragment.getVideoId(), new VideoDetailsCallback(this));
                break;
            case R.id.menu_item_list_reanalyse:
                VideoActions.startFrameExtraction(this, detailsFragment.video);
                break;
            case R.id.menu_item_list_sync_online:
                detailsFragment.uploadToCloud();
                break;
            case R.id.menu_item_list_unsync:
                detailsFragment.confirmUnsync();
                break;
            default:
                // Returns false for unhandled items so the framework can process them elsewhere.
                result = false;
                break;
        }

        return result;
    }
}
