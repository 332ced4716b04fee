/*
 * Listens for upload broadcasts and acts only on those whose id matches the shown video's row id.
 * State 1 sets the uploading icon. State 2 shows the sync settings, marks the video added and
 * synced and stores the new parseId. State 3 shows the error view. Other states are ignored.
 */
package com.obrilia.fragments.videodetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilia.R;

class CloudUploadReceiver extends BroadcastReceiver {
	final VideoDetailsFragment fragment;

	CloudUploadReceiver(VideoDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the video is loaded are dropped.
		if (fragment.video != null) {
			long id = intent.getLongExtra("ExtraId", 0);
			String parseId = intent.getStringExtra("ExtraParseId");
			int uploadingState = intent.getIntExtra("ExtraProcessingState", 0);

			if (fragment.video.id == id) {
				switch (uploadingState) {
				case 1:
					fragment.cloudButton.setImageResource(R.drawable.cloud_uploading, false);
					break;

				case 2:
					((CloudSyncFragment) fragment.tabAdapter.getItem(5)).showSyncSettings();
					fragment.cloudButton.setImageResource(R.drawable.cloud_uploaded, true);
					fragment.video.parseSynced = true;
					fragment.video.parseAdded = true;
					fragment.video.parseId = parseId;
					// The activity's options menu is rebuilt after the flags change.
					fragment.getActivity().invalidateOptionsMenu();
					break;

				case 3:
					((CloudSyncFragment) fragment.tabAdapter.getItem(5)).showErrorView();
					fragment.cloudButton.setImageResource(R.drawable.cloud_not_uploaded, false);
					// A failure clears only parseSynced; parseAdded and parseId keep their
					// values.
					fragment.video.parseSynced = false;
					fragment.getActivity().invalidateOptionsMenu();
					break;
				}
			}
		}
	}
}
