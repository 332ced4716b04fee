/*
 * A runnable that calls beginRecording on the activity of its owning RecordProgressTask.
 */
package com.obrilia.record;

class RecordStopRunner implements Runnable {
    final RecordProgressTask owner;

    RecordStopRunner(RecordProgressTask recordProgressTask) {
        owner = recordProgressTask;
    }

    public void run() {
        owner.activity.beginRecording();
    }
}
