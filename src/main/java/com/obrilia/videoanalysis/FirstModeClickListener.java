/*
 * Clears the drawing canvas of the current video only, then drops that video's highlight and zoom.
 */
package com.obrilia.videoanalysis;

import android.view.View;

/** Click listener for first mode button. */
class FirstModeClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    FirstModeClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.currentVideo.paintView.clearCanvas();
        activity.currentVideo.clearHighlight();
        activity.currentVideo.endZoom();
    }
}
