package com.obrilia.videoanalysis;

import android.view.View;

/** Click listener for second option space. */
class ApplySecondOptionClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    ApplySecondOptionClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Relay the settings to all the paint views.
        for (int i = 0; i < activity.videoFragments.size(); i++) {
            activity.videoFragments.get(i).paintView.nextColor(activity.colorButton);
            // Changing the colour also drops any highlight and zoom, so no fragment is left
            // highlighting or zoomed.
            activity.videoFragments.get(i).clearHighlight();
            activity.videoFragments.get(i).endZoom();
        }
    }
}
