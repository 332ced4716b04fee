/*
 * Runs on the countdown Timer's thread every 100 ms. Each tick posts a TimeLabelUpdater to the
 * activity's UI handler, and once countdownMs has elapsed since startedAt, the task cancels itself
 * and posts a RecordStopRunner once.
 */
package com.obrilia.record;

import java.util.TimerTask;

class RecordProgressTask extends TimerTask {

	final VideoRecordActivity activity;
	final long startedAt;

	RecordProgressTask(VideoRecordActivity activity, long startedAt) {
		this.activity = activity;
		this.startedAt = startedAt;
	}

	@Override
	public void run() {
		activity.handler.post(new TimeLabelUpdater(this));

		// Elapsed time is measured from the button press, so with a 5000 ms countdown the final
		// branch fires on roughly the fiftieth tick.
		long diff = System.currentTimeMillis() - startedAt;
		if (diff >= activity.countdownMs) { // if countdown has finished
			cancel();
			activity.handler.post(new RecordStopRunner(this));
		}
	}
}
