/*
 * Mirrors the current video's drawing horizontally, then drops that video's highlight and zoom.
 */
package com.obrilia.videoanalysis;

import android.view.View;

/** Click listener for second mode button.  */
class SecondModeClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    SecondModeClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.currentVideo.paintView.flipHorizontal();
        activity.currentVideo.clearHighlight();
        activity.currentVideo.endZoom();
    }
}
