/*
 * Clears the current video's highlight and zoom, then asks the activity to remove a video only
 * when more than one video fragment exists.
 */
package com.obrilia.videoanalysis;

import android.view.View;

	class PrimaryClickListener implements View.OnClickListener {
		final VideoAnalyseActivity activity;

		PrimaryClickListener(VideoAnalyseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.currentVideo.clearHighlight();
			activity.currentVideo.endZoom();

			if (activity.videoFragments.size() > 1) {
				activity.removeVideo();
			}
		}
	}
