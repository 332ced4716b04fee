/*
 * Refreshes the time label and seek bar of the fragment that the posting timer task holds.
 */
package com.obrilia.videoanalysis;

class PositionUpdater implements Runnable {

    final PositionTimerTask task;

    PositionUpdater(final PositionTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.updateTimeDisplay();
        task.fragment.updateSeekBar();
    }
}
