/*
 * Flips highlight mode on the current video and swaps the button icon to match.
 */
package com.obrilia.videoanalysis;

import android.view.View;

import com.obrilia.R;

/** Toggles highlight mode on and off. */
class HighlightToggleClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    HighlightToggleClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.currentVideo.toggleHighlight();
        // The icon follows the state read back after toggling, so the button shows the "on" image
        // exactly when highlighting is now active.
        if (activity.currentVideo.highlighting) {
            activity.highlightButton.setImageResource(R.drawable.button_highlight_on);
        }
        else {
            activity.highlightButton.setImageResource(R.drawable.button_highlight);
        }
    }
}
