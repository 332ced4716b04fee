/*
 * Finishes a new recording passed in through intent extras: the file path, the duration and
 * comma-separated bookmark timestamps. On opening, a non-cancelable dialog asks whether to save
 * and analyse now; "not now" reveals this form instead. Saving moves the file into the app's
 * directory, picks a title and sync privacy, adds the video, stores its bookmarks, starts frame
 * extraction and, when syncing was chosen, starts the sync service. Leaving through Back or Up
 * deletes the raw recording instead.
 */
package com.obrilia.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.video.VideoHelper;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.services.VideoFramesService;
import com.obrilia.services.VideoSyncService;
import com.obrilia.utils.DateFormatUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class VideoSaveDetailsActivity extends GoogleBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText titleEdit;
    private Uri videoUri;
    private RadioButton privacyPrivateButton;
    private RadioButton privacyConnectionsButton;
    private RadioButton privacyPublicButton;
    private Switch cloudSyncSwitch;
    private ViewGroup syncPrivacyContainer;
    private ViewGroup syncContainer;
    /**
     * Result of the last saveVideo call: null before any save or when adding the video failed.
     * SaveAndAnalyseClickListener reads it to decide whether to open analysis.
     */
    VideoEntry savedVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_save_details);
        setupActionBar();
        initViews();
        bindListeners();
        FlurryAgent.logEvent("VideoSaveDetailsActivity");

        // The action bar stays hidden behind the prompt until "not now" shows it again.
        getActionBar().hide();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.video_record_analyse_msg);
        // The dialog cannot be cancelled, so the user must pick one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.message_button_yes, new SaveAndAnalyseClickListener(this));
        builder.setNegativeButton(R.string.video_record_analyse_button_notnow,
                new SaveNotNowClickListener(this));
        builder.create().show();

        // The sync options are hidden unless the user is signed in and sync is enabled. saveVideo
        // checks the same two conditions, so a hidden switch cannot turn syncing on.
        if (!SignInHelper.isSignedIn() || !CoachApplication.isSyncEnabled()) {
            syncPrivacyContainer.setVisibility(View.GONE);
            syncContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        syncPrivacyContainer = (ViewGroup) findViewById(R.id.video_save_details_sync_privacy_container);
        syncContainer = (ViewGroup) findViewById(R.id.video_save_details_sync_container);
        titleEdit = (EditText) findViewById(R.id.video_save_details_title);
        cloudSyncSwitch = (Switch) findViewById(R.id.video_save_details_cloud_sync);
        privacyPrivateButton = (RadioButton) findViewById(R.id.video_save_details_cloud_sync_privacy_private);
        privacyConnectionsButton = (RadioButton) findViewById(R.id.video_save_details_cloud_sync_privacy_connections);
        privacyPublicButton = (RadioButton) findViewById(R.id.video_save_details_cloud_sync_privacy_public);
    }

    @Override
    protected void bindListeners() {
        // One listener serves the switch and all three radio buttons; onCheckedChanged tells them
        // apart by view id.
        cloudSyncSwitch.setOnCheckedChangeListener(this);
        privacyPrivateButton.setOnCheckedChangeListener(this);
        privacyConnectionsButton.setOnCheckedChangeListener(this);
        privacyPublicButton.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_save, menu);
        return true;
    }

    @Override
    protected void setupActionBar() {
        getActionBar().setTitle(getString(R.string.title_savevideo));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The save item saves and then closes the screen whether or not saving succeeded;
            // saveVideo shows the outcome.
            case R.id.menu_item_notes_save:
                saveVideo();
                finish();
                result = true;
                break;

            // Up discards the recording by deleting the raw file.
            case android.R.id.home:
                deleteRawFile();
                finish();
                result = true;
                break;

            default:
                result = false;
        }
        return result;
    }

    protected void saveVideo() {
        // "ExtraVideoFilename" must be present, because new File(null) throws a
        // NullPointerException.
        File file = new File(getIntent().getStringExtra("ExtraVideoFilename"));
        // The duration is 0 when the extra is missing.
        long duration = getIntent().getLongExtra("ExtraVideoDuration", 0);
        String bookmarks = getIntent().getStringExtra("ExtraVideoBookmark");

        // The target keeps the file name and sits in the app's video directory.
        File newFile = new File(CoachApplication.getDirectories().obriLiaDir, file.getName());
        // A file that can't be moved is saved where it was recorded.
        if (file.renameTo(newFile))
            file = new File(CoachApplication.getDirectories().obriLiaDir, file.getName());

        String title = titleEdit.getText().toString();
        // Only an empty title is replaced by the current date; a title made only of spaces is
        // kept.
        if (title.isEmpty()){
            Date currentDate = Calendar.getInstance().getTime();
            title = DateFormatUtils.formatDate(currentDate, "EE dd MMM y");
        }

        // Sync stays off unless the user is signed in and sync is enabled, whatever the hidden
        // switch holds.
        boolean cloudSync = false;

        if (SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled())
            cloudSync = cloudSyncSwitch.isChecked();

        // Privacy levels: 1 private, 2 connections, 3 public
        int cloudPrivacy = 1;
        // Privacy defaults to private when no button is checked. If several were checked,
        // connections would win because it is tested last; the radio listeners normally keep only
        // one checked.
        if (privacyPublicButton.isChecked())
            cloudPrivacy = 3;
        if (privacyConnectionsButton.isChecked())
            cloudPrivacy = 2;

        // A null result signals failure and is handled by the else branch below.
        savedVideo = VideoHelper.addVideo(getActivityContext(), file, videoUri, title, "", duration, cloudSync, cloudPrivacy);

        if (savedVideo != null) {
            // Add bookmarks
            if (bookmarks != null && !bookmarks.isEmpty()) {
                BookmarkDao dao = new BookmarkDao(getActivityContext());
                dao.open();
                // split keeps inner empty entries, which are skipped below. For example,
                // "1200,,3400" gives ["1200", "", "3400"].
                String[] bookmarkArray = bookmarks.split(",");
                for (int i = 0; i < bookmarkArray.length; i++) {
                    if (bookmarkArray[i].isEmpty())
                        continue;
                    VideoSummary bookmark = new VideoSummary();
                    bookmark.parentId = savedVideo.id;
                    // The number in the bookmark name is the array index, so skipped entries leave
                    // gaps: "1200,,3400" produces bookmarks numbered 0 and 2.
                    bookmark.name = String.format(getString(R.string.bookmark_name_increment), i);
                    // Each non-empty entry must parse as a long, or Long.valueOf throws a
                    // NumberFormatException.
                    bookmark.timestamp = Long.valueOf(bookmarkArray[i]);
                    bookmark.color = 0;
                    dao.insert(bookmark);
                }
                dao.close();
            }

            // Extract video frames
            Intent extractionService = new Intent(this, VideoFramesService.class);
            // Frame extraction is keyed by the entry's videoId, while bookmarks and analysis use
            // its id.
            extractionService.putExtra("ExtraVideoId", savedVideo.videoId);
            startService(extractionService);

            // The sync service starts only when sync was chosen and the user is still signed in.
            // Its intent carries no video id.
            if (cloudSync && SignInHelper.isSignedIn()) {
                Intent serviceIntent = new Intent(this, VideoSyncService.class);
                startService(serviceIntent);
            }

            // RESULT_OK is set only when the video was added.
            setResult(RESULT_OK);
            Toast.makeText(getActivityContext(), R.string.message_video_add_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivityContext(), R.string.video_add_error, Toast.LENGTH_LONG).show();
            // The failure is also reported to analytics as an error.
            FlurryAgent.onError("VideoSaveDetailsActivity_saveVideo", "Error saving video; video null", "");
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the recording, the same as Up.
        deleteRawFile();
        super.onBackPressed();
    }

    private void deleteRawFile() {
        // After a successful move the original path no longer exists, so nothing is deleted.
        File file = new File(getIntent().getStringExtra("ExtraVideoFilename"));
        if (file.exists())
            file.delete();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch off dims the privacy group to 30% opacity and disables its buttons
        // but keeps which one is checked. saveVideo still reads that choice.
        switch (buttonView.getId()) {
            case R.id.video_save_details_cloud_sync:
                if (isChecked) {
                    syncPrivacyContainer.setAlpha(1f);
                    privacyPublicButton.setEnabled(true);
                    privacyConnectionsButton.setEnabled(true);
                    privacyPrivateButton.setEnabled(true);
                } else {
                    syncPrivacyContainer.setAlpha(0.3f);
                    privacyPublicButton.setEnabled(false);
                    privacyConnectionsButton.setEnabled(false);
                    privacyPrivateButton.setEnabled(false);
                }
                break;

            case R.id.video_save_details_cloud_sync_privacy_private:
                // The three privacy buttons enforce one choice themselves: checking one unchecks
                // the other two. Those uncheck events come back here with isChecked false and do
                // nothing.
                if (isChecked) {
                    privacyConnectionsButton.setChecked(false);
                    privacyPublicButton.setChecked(false);
                }
                break;

            case R.id.video_save_details_cloud_sync_privacy_connections:
                if (isChecked) {
                    privacyPrivateButton.setChecked(false);
                    privacyPublicButton.setChecked(false);
                }
                break;

            case R.id.video_save_details_cloud_sync_privacy_public:
                if (isChecked) {
                    privacyPrivateButton.setChecked(false);
                    privacyConnectionsButton.setChecked(false);
                }
                break;

            default:
                break;
        }
    }
}
