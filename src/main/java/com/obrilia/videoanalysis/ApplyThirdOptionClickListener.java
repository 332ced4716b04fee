package com.obrilia.videoanalysis;

import android.view.View;

/** Click listener for third option space. */
class ApplyThirdOptionClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    ApplyThirdOptionClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Relay the settings to all the paint views.
        for (int i = 0; i < activity.videoFragments.size(); i++) {
            activity.videoFragments.get(i).paintView.nextStroke(activity.sizeButton);
            // Changing the size also drops any highlight and zoom, so no fragment is left
            // highlighting or zoomed.
            activity.videoFragments.get(i).clearHighlight();
            activity.videoFragments.get(i).endZoom();
        }
    }
}
