/*
 * Steps the activity's video by the timer task's step, taking the value at the moment this runs
 * rather than when it was posted.
 */
package com.obrilia.videoanalysis;

/** The progress timer tick runnable. */
class ProgressTickRunnable implements Runnable
{
    final ProgressTimerTask task;

    ProgressTickRunnable(ProgressTimerTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.stepVideo(task.step);
    }
}
