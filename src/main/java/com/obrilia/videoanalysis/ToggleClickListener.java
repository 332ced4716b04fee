/*
 * Switches between play and pause by toggling playback on the activity's current video.
 */
package com.obrilia.videoanalysis;

import android.view.View;

/** Click listener for play/pause button. */
class ToggleClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    ToggleClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.currentVideo.togglePlayback();
    }
}
