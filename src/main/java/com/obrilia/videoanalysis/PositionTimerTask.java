package com.obrilia.videoanalysis;

import java.util.TimerTask;

/**
 * Keeps the video on-screen control UI updated on a timer.
 *
 */
class PositionTimerTask extends TimerTask {

    /**
     * Runs on the Timer thread, so view work is posted to the fragment's handler.
     */
    final VideoAnalyseFragment fragment;

    PositionTimerTask(final VideoAnalyseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.post(new PositionUpdater(this));
    }
}
