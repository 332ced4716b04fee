/*
 * A click advances the current video's canvas state and shows the speed icon for the index it
 * returns, so that index must lie within the activity's speedIcons array.
 */
package com.obrilia.videoanalysis;

import android.graphics.drawable.Drawable;
import android.view.View;

// Play speed toggle button
	class ToggleIconClickListener implements View.OnClickListener {
		final VideoAnalyseActivity activity;

		ToggleIconClickListener(VideoAnalyseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			final int speedIndex = activity.currentVideo.advanceCanvasState();
			Drawable speedIcon = activity.getResources().getDrawable(VideoAnalyseActivity.speedIcons[speedIndex]);
			activity.playSpeedButton.setImageDrawable(speedIcon);
		}
	}
