/*
 * A timer task that posts a ProgressUpdater to the activity's handler on each run, so the progress
 * views are updated on the handler's thread instead of the timer thread.
 */
package com.obrilia.record;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final VideoRecordActivity activity;

    ProgressTimerTask(VideoRecordActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.handler.post(new ProgressUpdater(this));
    }
}
