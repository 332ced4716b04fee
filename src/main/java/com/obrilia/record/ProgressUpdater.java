/*
 * A runnable, posted on each timer tick, that updates the recording progress bar and elapsed-time
 * label from recordStartTime and stops recording once maxRecordLength is reached.
 */
package com.obrilia.record;

import com.obrilia.utils.DateFormatUtils;

class ProgressUpdater implements Runnable {
    final ProgressTimerTask task;

    ProgressUpdater(ProgressTimerTask task) {
        this.task = task;
    }

    public void run() {
        long elapsed = System.currentTimeMillis() - task.activity.recordStartTime;
        // Progress is elapsed milliseconds divided by 60, so 30,000 ms gives 500.
        task.activity.bookmarksProgress.setProgress((int) (elapsed / 60L));

        if (task.activity.timeLeft != null) {
            task.activity.timeLeft.setText(DateFormatUtils.formatMinutesSeconds(
                    System.currentTimeMillis() - task.activity.recordStartTime));
        }

        // The clock is read again here, so the stop check uses a slightly later time than the
        // progress value.
        if (System.currentTimeMillis() - task.activity.recordStartTime >= task.activity.maxRecordLength) {
            task.activity.stopRecording();
        }
    }
}
