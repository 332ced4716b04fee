/*
 * Tab that shows either the cloud privacy settings or an error view for the current video. Which
 * one is chosen on each resume from the parent's parseAdded and parseSynced flags. Picking a radio
 * button stores the new privacy in the local database and on the model, then fetches the cloud
 * object in the background and hands it to PrivacySaveCallback. Tapping the error view asks the
 * parent VideoDetailsFragment to upload again. CloudUploadReceiver later calls showSyncSettings or
 * showErrorView for this tab.
 */
package com.obrilia.fragments.videodetails;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.utils.NetworkUtils;

public class CloudSyncFragment extends BaseDetailsFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = CloudSyncFragment.class.getSimpleName();

	private View rootView;
	private RadioButton publicRadio, privateRadio;
	private View syncSettings;
	private View errorContainer;

	public static CloudSyncFragment newInstance() {
		return new CloudSyncFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_details_cloud, container, false);
		findViews();
		setUpListeners();

		return rootView;
	}

	@Override
	protected void findViews() {
		syncSettings = rootView.findViewById(R.id.video_details_cloud_sync_settings);
		publicRadio = (RadioButton) rootView.findViewById(R.id.video_details_cloud_sync_privacy_public);
		privateRadio = (RadioButton) rootView.findViewById(R.id.video_details_cloud_sync_privacy_private);
		errorContainer = rootView.findViewById(R.id.video_details_cloud_error_container);
	}

	@Override
	protected void setUpListeners() {
		publicRadio.setOnCheckedChangeListener(this);
		privateRadio.setOnCheckedChangeListener(this);
		errorContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener is removed so a second tap cannot start a second upload. onResume and
		// showErrorView attach it again.
		errorContainer.setOnClickListener(null);
		VideoDetailsFragment detailsFragment = (VideoDetailsFragment) getParentFragment();
		detailsFragment.uploadToCloud();
	}

	@Override
	public void onResume() {
		super.onResume();
		VideoDetailsFragment detailsFragment = getDetailsFragment();

		// Settings appear only when the video is both added and synced; in every other case the
		// error view is shown and made tappable.
		if (!detailsFragment.video.parseAdded || !detailsFragment.video.parseSynced) {
			errorContainer.setOnClickListener(this);
			syncSettings.setVisibility(View.GONE);
			errorContainer.setVisibility(View.VISIBLE);
		} else {
			syncSettings.setVisibility(View.VISIBLE);
			errorContainer.setVisibility(View.GONE);

			// Both buttons are cleared first, so a privacy value other than 1 or 3 leaves neither
			// one checked.
			publicRadio.setChecked(false);
			privateRadio.setChecked(false);

			Log.e("debug", "mVideo.privacy = " + detailsFragment.video.privacy);
			// privacy 3 is public, 1 is private
			if (detailsFragment.video.privacy == 3) {
				publicRadio.setChecked(true);
			} else if (detailsFragment.video.privacy == 1) {
				privateRadio.setChecked(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.video_details_cloud_sync_privacy_public:
			// Only the newly checked button acts. The other button is unchecked here, and its own
			// unchecked event is skipped by the isChecked test.
			if (isChecked) {
				privateRadio.setChecked(false);
				updatePrivacy(3);
			}
			break;

		case R.id.video_details_cloud_sync_privacy_private:
			if (isChecked) {
				publicRadio.setChecked(false);
				updatePrivacy(1);
			}
			break;

		default:
			break;
		}
	}

	private void updatePrivacy(final int privacy) {
		// Without a connection nothing is stored locally or in the cloud; only a toast is shown.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			VideoDetailsFragment detailsFragment = getDetailsFragment();

			VideoDao videoDao = new VideoDao(getActivity());
			videoDao.open();
			videoDao.updatePrivacy(detailsFragment.video.id, privacy);
			videoDao.close();
			detailsFragment.video.privacy = privacy;

			// The cloud row is fetched by parseId from the Videos class; the privacy is written
			// later in PrivacySaveCallback.
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Videos");
			query.getInBackground(detailsFragment.video.parseId, new PrivacySaveCallback(this, privacy));
		} else {
			Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
		}
	}

	public void showSyncSettings() {
		// syncSettings is set only in findViews, so before the view exists the call is ignored,
		// and the next onResume picks the state from the model flags.
		if (syncSettings != null) {
			syncSettings.setVisibility(View.VISIBLE);
			errorContainer.setVisibility(View.GONE);
		}
	}

	public void showErrorView() {
		if (syncSettings != null) {
			errorContainer.setOnClickListener(this);
			syncSettings.setVisibility(View.GONE);
			errorContainer.setVisibility(View.VISIBLE);
		}
	}
}
