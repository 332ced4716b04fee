/*
 * Listens for frame processing broadcasts and acts on those whose videoId matches the shown video.
 * State 1 carries the total and visible frame counts, which go to the model and the info tab.
 * State 2 passes one new frame to the frames tab. State 3 marks the video analysed. State 4
 * carries an error code, shown as a toast and on the frames tab, and the info tab hides its frame
 * row.
 */
package com.obrilia.fragments.videodetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obrilia.R;

class ProcessingProgressReceiver extends BroadcastReceiver {
	final VideoDetailsFragment fragment;

	ProcessingProgressReceiver(VideoDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.video != null) {
			long videoId = intent.getLongExtra("ExtraVideoId", 0);
			int processingState = intent.getIntExtra("ExtraProcessingState", 0);

			// Matching uses videoId, not the row id that CloudUploadReceiver compares.
			if (fragment.video.videoId == videoId) {
				switch (processingState) {
				case 3:
					fragment.video.analysed = true;
					break;

				case 1:
					int frameCount = intent.getIntExtra("ExtraVideoFrames", 0);
					int visibleFrames = intent.getIntExtra("ExtraVideoFramesVisible", 0);
					fragment.video.frames = frameCount;
					fragment.video.framesVisible = visibleFrames;
					((VideoInfoFragment) fragment.tabAdapter.getItem(0)).setFramesCount(visibleFrames);
					break;

				case 2:
					int frame = intent.getIntExtra("ExtraProgress", 0);
					((VideoFramesFragment) fragment.tabAdapter.getItem(4)).onFrameAdded(frame);
					break;

				case 4:
					int error = intent.getIntExtra("ExtraError", 0);

					// Codes 3 and 4 share one message and 1 and 2 another; any other code leaves
					// the toast text empty.
					String message = "";

					if (error == 4 || error == 3) {
						message = fragment.getString(R.string.video_processing_error_1);
					} else if (error == 1 || error == 2) {
						message = fragment.getString(R.string.video_processing_error_2);
					}

					Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
					((VideoInfoFragment) fragment.tabAdapter.getItem(0)).hideFramesContainer();
					((VideoFramesFragment) fragment.tabAdapter.getItem(4)).showProcessingError(error);
					break;
				}
			}
		}
	}
}
