package com.obrilia.videoanalysis;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

	class RewindTouchListener implements View.OnTouchListener {
		final VideoAnalyseActivity activity;

		RewindTouchListener(VideoAnalyseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.playTimer = new Timer();
				// Holding repeats the step every 250 ms after 1 s. Release cancels the timer and
				// then takes one final single step; a cancelled gesture only cancels the timer.
				// Returning false lets the view keep its own touch handling.
				activity.playTimer.schedule(new ProgressTimerTask(activity, -1), 1000, 250);
			}
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					&& activity.playTimer != null) {
				activity.playTimer.cancel();
				activity.playTimer = null;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.stepVideo(-1);
			}

			return false;
		}
	}
