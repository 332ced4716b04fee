/*
 * Moves the analysis background colour to the next entry of a colour list on each click. It stores
 * the new colour in preferences, sets the settings activity's dirty flag and repaints the colour
 * swatch.
 */
package com.obrilia.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.obrilia.R;
import com.obrilia.utils.PrefsUtils;

/**
 * Handles changes to analysis background color.
 */
class AnalysisBackgroundClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    AnalysisBackgroundClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences prefs = PrefsUtils.getPrefs(settingsActivity);
        // With no stored preference, the current colour is taken to be the default analysis
        // background.
        int backgroundColour = prefs.getInt("PrefAnalysisBackground", settingsActivity.getResources().getColor(R.color.default_analysis_background));
        String[] backgrounds = settingsActivity.getResources().getStringArray(R.array.analysis_backgrounds);
        int newBackground = 0;
        // Finds the current colour in the list and takes the entry after it, wrapping from the
        // last entry to the first. With three entries, a match at index 2 yields entry 0 and a
        // match at index 0 yields entry 1.
        for (int i = 0; i < backgrounds.length; i++) {
            if (Color.parseColor(backgrounds[i]) == backgroundColour) {
                if (i == backgrounds.length - 1)
                    newBackground = Color.parseColor(backgrounds[0]);
                else
                    newBackground = Color.parseColor(backgrounds[i + 1]);
                break;
            }
        }
        // Zero here means no list entry matched the stored colour, so the default colour is used
        // instead.
        if (newBackground == 0)
            newBackground = settingsActivity.getResources().getColor(R.color.default_analysis_background);

        PrefsUtils.putInt(settingsActivity, "PrefAnalysisBackground", newBackground);
        settingsActivity.dirty = true;

        ((GradientDrawable) settingsActivity.analysisColourView.getBackground()).setColor(newBackground);
    }
}
