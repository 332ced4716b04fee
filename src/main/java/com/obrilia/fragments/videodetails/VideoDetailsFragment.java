package com.obrilia.fragments.videodetails;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.obrilia.R;
import com.obrilia.adapters.videodetails.FragmentTabAdapter;
import com.obrilia.application.CoachApplication;
import com.obrilia.backend.VideoUnsync;
import com.obrilia.backend.VideoUnsyncListener;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.fragments.BaseViewFragment;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.services.VideoSyncService;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.DialogUtils;
import com.obrilia.utils.NetworkUtils;
import com.obrilia.utils.VideoActions;
import com.obrilia.videoanalysis.VideoAnalyseActivity;
import com.obrilia.views.BounceImageView;
import com.obrilia.views.PagerSlidingTabStrip;
import com.obrilia.views.VideoDetailsViewPager;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Header and tabbed pager for one video. Child tabs reach this fragment through getDetailsFragment
 * and read its public video field.
 */
public class VideoDetailsFragment extends BaseViewFragment implements ViewPager.OnPageChangeListener, VideoUnsyncListener {
	
	public static final String TAG = VideoDetailsFragment.class.getSimpleName();
	
	private View rootView;
	private VideoDetailsViewPager viewPager;
	
	/**
	 * Null until loadVideo runs, and replaced on every later load.
	 */
	public VideoEntry video;
	private long currentVideoId = 0;
	
	TextView nameView;	
	private TextView dateView;
	private ImageView headerImage;
	private PagerSlidingTabStrip tabStrip;
	
	BounceImageView cloudButton;
	FragmentTabAdapter tabAdapter;
	
    VideoUnsync cloudSync;
	
	private boolean previewEnabled;
	
	/**
	 * Both receivers are created once, registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver processingReceiver = new ProcessingProgressReceiver(this);
	private BroadcastReceiver syncReceiver = new CloudUploadReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain the fragment instance across configuration changes
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_video_details, container, false);
		
		// load preview boolean from the values resources		
		previewEnabled = getResources().getBoolean(R.bool.videodetails_preview);
		
		findViews();
		setUpListeners();
		
		// instantiate cloud sync object
		cloudSync = new VideoUnsync(this);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setup the tab adapter
		setUpTabs();
		// Must run after setUpTabs, which assigns the viewPager used here.
		linkTabStrip();
		
		// get id extra and load the video
		long videoId = getActivity().getIntent().getLongExtra("ExtraId", 0);
		// The id is 0 when the launching intent carries no "ExtraId" extra.
		loadVideo(videoId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceivers();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceivers();
	}
		
	private void unregisterReceivers() {
		// Each call has its own try, so the second still runs if the first throws.
		// unregisterReceiver throws for a receiver that is not registered, as happens in onDestroy
		// after onPause.
		try { getActivity().unregisterReceiver(processingReceiver); } catch (Exception e) { e.printStackTrace(); }
		try { getActivity().unregisterReceiver(syncReceiver); } catch (Exception e) { e.printStackTrace(); }
	}
	
	private void registerReceivers() {
		// These action strings must match the ones used by the broadcasting services.
		IntentFilter processingFilter = new IntentFilter("com.obrilia.services.Service.EventProcessing");
		getActivity().registerReceiver(processingReceiver, processingFilter);
		
		IntentFilter uploadFilter = new IntentFilter("com.obrilia.services.Service.Syncing");
		getActivity().registerReceiver(syncReceiver, uploadFilter);
	}

	private void setUpTabs() {
		// The tabs are nested fragments, so they use the child fragment manager.
		tabAdapter = new FragmentTabAdapter(getChildFragmentManager());
		
		// add fragments
		tabAdapter.addFragment(VideoInfoFragment.newInstance(), getString(R.string.video_details_tab_info));
		tabAdapter.addFragment(VideoNotesFragment.newInstance(), getString(R.string.video_details_tab_notes));
		tabAdapter.addFragment(BookmarksFragment.newInstance(), getString(R.string.video_details_tab_bookmarks));
		tabAdapter.addFragment(VideoSnapshotsFragment.newInstance(), getString(R.string.video_details_tab_snapshots));
		tabAdapter.addFragment(VideoFramesFragment.newInstance(), getString(R.string.video_details_tab_frames));
		
		// add cloud tab to the adapter if sync enabled
		if (CoachApplication.isSyncEnabled()) {
			// The cloud tab must stay sixth, because onUnsynced fetches it by index 5.
			tabAdapter.addFragment(CloudSyncFragment.newInstance(), getString(R.string.video_details_tab_cloud));
		}
		
		// set the view pager to the root view, set the tab adapter and the page change listener
		viewPager = (VideoDetailsViewPager) rootView.findViewById(R.id.video_details_viewpager);
		viewPager.setAdapter(tabAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private void linkTabStrip() {
		// The tab strip and the pager both report page changes to this fragment.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
	}
	
	@Override
	protected void findViews() {
		nameView = (TextView) rootView.findViewById(R.id.video_details_name);
		dateView = (TextView) rootView.findViewById(R.id.video_details_date);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.video_details_tabs);
		cloudButton = (BounceImageView) rootView.findViewById(R.id.video_details_cloud);
		headerImage = (ImageView) rootView.findViewById(R.id.video_details_header_image);
	}

	@Override
	protected void setUpListeners() {
		// not available
	}
	
	public void loadVideo(long videoId) {
		FragmentActivity activity = getActivity();

		video = VideoDao.loadVideo(activity, videoId);
		
		// set the name field
		nameView.setText(video.title);

		// if date is set, display subtitle, otherwise hide it
		if (video.date != 0) {
			dateView.setText(DateFormatUtils.formatMillis(video.date, "dd MMM y 'at' hh:mm a"));
			dateView.setVisibility(View.VISIBLE);
		} else {
			dateView.setVisibility(View.GONE);
		}
		
		// set the current page back to the first tab
		viewPager.setCurrentItem(0);
		
		// if sync is enabled
		if (CoachApplication.isSyncEnabled()) {
			cloudButton.setVisibility(View.VISIBLE);
			// parseSynced with parseAdded shows uploaded, parseSync without parseSynced shows
			// uploading, and every other combination shows not uploaded.
			if (video.parseSynced && video.parseAdded) {
				cloudButton.setImageResource(R.drawable.cloud_uploaded, false);
			}
			else if (video.parseSync && !video.parseSynced) {
				cloudButton.setImageResource(R.drawable.cloud_uploading, false);
			}
			else {
				cloudButton.setImageResource(R.drawable.cloud_not_uploaded, false);
			}

			// if the video is synced, fetch its remote object in the background
			if (video.parseSynced && video.parseAdded) {
				// if the remote object id is not empty
				if (video.parseId != null && !video.parseId.equals("")) {
					// parseId holds the remote object id here. getInBackground returns at
					// once and delivers the result to CloudStatusCallback later.
					ParseQuery<ParseObject> query = ParseQuery.getQuery("Videos");
					// get the object in background, create callback listener
					query.getInBackground(video.parseId, new CloudStatusCallback(this, activity));
				}
			}
		} else {
			cloudButton.setVisibility(View.GONE);
		}
		
		if (previewEnabled) {
			// get the video thumbnail and set as background image below actionbar
			File thumbnailFile = CoachApplication.getThumbnailFile(video.videoId);
			
			// The header image is the video's thumbnail, cropped to 600x600.
			Picasso.with(getActivity()).load(Uri.fromFile(thumbnailFile).toString()).resize(600, 600).centerCrop().into(headerImage);
		}
	}
	
	@Override
	public void onDestroy() {
		// The receivers are normally already unregistered in onPause. The resulting exceptions are
		// caught and printed in unregisterReceivers.
		unregisterReceivers();
				
		super.onDestroy();
	}
	
	//
	// ViewPager Listener
	//
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// method created to satisfy onPageChangeListener
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// method created to satisfy onPageChangeListener
	}

	@Override
	public void onPageSelected(int position) {
		// method created to satisfy onPageChangeListener
	}

	public void openAnalysis() {
		// check the video exists on the device, if it does continue, if not, show error
		if (video != null) {
			// Analysis starts only when the video file is still on the device, otherwise a message
			// dialog is shown.
			if (VideoActions.fileExists(video.filename)) {
				startAnalyseActivity();
			} else {			
				// create dialog that lets the user know the media cannot be found
				DialogUtils.createMessageDialog(getActivity(), getString(R.string.video_analyse_not_exist), getString(R.string.video_analyse_not_exist_ok)).show();
			}
		}
	}

	private void startAnalyseActivity() {
		// set the page back to the first tab
		viewPager.setCurrentItem(0, false);
		
		// launch the analysis activity
		Intent videoAnalyseIntent = new Intent(getActivity(), VideoAnalyseActivity.class);
		// Uses the same "ExtraId" key that onActivityCreated reads.
		videoAnalyseIntent.putExtra("ExtraId", video.id);
		startActivity(videoAnalyseIntent);
	}

	public void setNotes(String notes) {
		// Updates only the in-memory entry and writes nothing to the database.
		video.notes = notes;		
	}
	
	public long getVideoId() {
		// Returns 0 when no video has been loaded.
		return (video == null) ? 0 : video.id;
	}

	// method which prepares the alert dialog box to get users to rename the video
	public void showRenameDialog() {
		// get the input EditText view and set the current video name in as the default value
		View editTextView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edittext_single, null);
		// The dialog layout's root view must itself be an EditText, since it is cast directly.
		final EditText videoNameField = (EditText) editTextView;
		videoNameField.setText(video.title);
		
		// create the builder and pass the view
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.video_details_rename_title);
		dialogBuilder.setView(editTextView);
		dialogBuilder.setPositiveButton(R.string.button_ok, new VideoRenameListener(this, videoNameField));
		dialogBuilder.setNegativeButton(R.string.button_cancel, new VideoDialogCancelListener(this));
		
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	// toggles the favourite state of the video, returns true if it became a favourite
	public boolean toggleFavourite() {
		// Also returns false when no video is loaded.
		boolean makeFavourite = false;

		if (video != null) {
			VideoDao database = new VideoDao(getActivity());
			database.open();

			// The database is updated before the in-memory flag in both branches, and the database
			// is closed in each.
			if (video.favourite == true) {
				// remove the favourite flag in the database
				database.updateFavourite(video.id, false);
				video.favourite = false;
				database.close();
			} else {
				// set the favourite flag in the database
				database.updateFavourite(video.id, true);
				video.favourite = true;
				database.close();
				makeFavourite = true;
			}
		}

		return makeFavourite;
	}

	// uploads the selected video to the cloud
	public void uploadToCloud() {
		// if there is no network connection, show an error toast, otherwise continue with the process
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
		} else {
			// update the icon immediately to let the user know it is uploading
			cloudButton.setImageResource(R.drawable.cloud_uploading, true);
			VideoDao database = new VideoDao(getActivity());
			database.open();
			// The sync flag is written to the database before the service is started.
			database.updateParseSync(video.id, true);
			database.close();
			
			// intent is used to start service if necessary
			Intent syncIntent = new Intent(getActivity(), VideoSyncService.class);
			// startService starts the service or passes the intent to an already running instance.
			getActivity().startService(syncIntent);
			
			// set local object sync state to true
			video.parseSync = true;
			// invalidate the main activity options menu
			getActivity().invalidateOptionsMenu();
		}
	}

	public void confirmUnsync() {
		// check there is a network connection first, if not show error toast
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// show a confirmation dialog box to the user then unsync if 'yes' clicked
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setMessage(R.string.video_unsync_confirm_msg);
			// add listeners for when yes is pressed
			dialogBuilder.setPositiveButton(R.string.button_yes, new VideoDeleteListener(this));
			// Both listeners receive this fragment. The unsync itself runs from the positive
			// button's listener.
			dialogBuilder.setNegativeButton(R.string.button_cancel, new VideoDialogDismissListener(this));

			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		} else {
			Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUnsynced(VideoEntry video) {
		// Index 5 is the cloud tab, which exists only if sync was enabled when setUpTabs ran.
		CloudSyncFragment cloudSyncFragment = (CloudSyncFragment) tabAdapter.getItem(5);
		cloudSyncFragment.showErrorView();
		cloudButton.setImageResource(R.drawable.cloud_not_uploaded, true);
		
		// Resets the local flags to the combination that loadVideo shows as not uploaded.
		this.video.parseSynced = false;
		this.video.parseAdded = false;
		this.video.parseId = "";
		this.video.parseSync = false;
		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onUnsyncError(VideoEntry video, ParseException e) {
		// Connection failures and timeouts show the no-connection message, and every other code
		// shows the generic error, as does a failed storage delete, which comes without an exception.
		switch (e != null ? e.getCode() : 0) {
		case ParseException.CONNECTION_FAILED:
		case ParseException.TIMEOUT:
			Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();				
		}
	}
}
