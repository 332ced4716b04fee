/*
 * A runnable that shows countdownMs minus the time since the owner's startedAt in the time label,
 * skipping a null label. For example, 10,000 ms with 3,000 ms elapsed passes 7,000 ms to
 * formatMinutesSeconds.
 */
package com.obrilia.record;

import com.obrilia.utils.DateFormatUtils;

class TimeLabelUpdater implements Runnable {
    final RecordProgressTask owner;

    TimeLabelUpdater(RecordProgressTask recordProgressTask) {
        owner = recordProgressTask;
    }

    public void run() {
        if (owner.activity.timeLeft != null) {
            owner.activity.timeLeft
                    .setText(DateFormatUtils.formatMinutesSeconds(
                            owner.activity.countdownMs - (System.currentTimeMillis() - owner.startedAt)));
        }
    }
}
