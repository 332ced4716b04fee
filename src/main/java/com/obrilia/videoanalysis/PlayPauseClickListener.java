/*
 * A click calls toggleZoom on the activity's current video; it neither plays nor pauses playback.
 */
package com.obrilia.videoanalysis;

import android.view.View;

// Zoom toggle button
	class PlayPauseClickListener implements View.OnClickListener {
		final VideoAnalyseActivity activity;

		PlayPauseClickListener(VideoAnalyseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.currentVideo.toggleZoom();
		}
	}
