/*
 * Turns a click on its view into one addBookmark call on the activity supplied at construction.
 */
package com.obrilia.videoanalysis;

import android.view.View;

	// Add Bookmark
	class ActivityClickListener implements View.OnClickListener {
		final VideoAnalyseActivity activity;

		ActivityClickListener(VideoAnalyseActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public void onClick(View v) {
			activity.addBookmark();
		}
	}
