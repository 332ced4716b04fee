package com.obrilia.videoanalysis;

import java.util.TimerTask;

/** A timer task used to run a progress timer in the video analysis activity. */
class ProgressTimerTask extends TimerTask
{
    final VideoAnalyseActivity activity;
    
    int step;

    private long lastTickTime;

    public ProgressTimerTask(VideoAnalyseActivity activity, int step)
    {
        super();
        this.activity = activity;
        this.step = step;
        this.lastTickTime = System.currentTimeMillis();
    }

    @Override
    public void run()
    {
        // Step grows by one in its own direction once more than 2000 ms have passed since the last
        // rise, stopping at 6 (or -6); from 1 it reaches 6 after over ten seconds.
        if (System.currentTimeMillis() - lastTickTime > 2000 && Math.abs(step) < 6) {
            step += Integer.signum(step);
            lastTickTime = System.currentTimeMillis();
        }
        // The activity is updated through its handler rather than from the timer thread.
        activity.handler.post(new ProgressTickRunnable(this));
    }
}
