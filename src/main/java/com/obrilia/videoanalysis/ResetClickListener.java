/*
 * A click clears the current video's highlight and zoom, then has the activity take a snapshot.
 */
package com.obrilia.videoanalysis;

import android.view.View;

	class ResetClickListener implements View.OnClickListener {
		final VideoAnalyseActivity activity;

		ResetClickListener(VideoAnalyseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.currentVideo.clearHighlight();
			activity.currentVideo.endZoom();
			activity.takeSnapshot();
		}
	}
