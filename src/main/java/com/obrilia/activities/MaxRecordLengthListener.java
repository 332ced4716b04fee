/*
 * Saves the spinner position chosen for the maximum record length under "PrefMaxRecordLength" and
 * sets the settings activity's dirty flag. The stored value is the item index, not the length
 * displayed for it.
 */
package com.obrilia.activities;

import android.view.View;
import android.widget.AdapterView;

import com.obrilia.utils.PrefsUtils;

/**
 * Handles changes to record length
 */
class MaxRecordLengthListener implements AdapterView.OnItemSelectedListener {

    final SettingsActivity settingsActivity;

    MaxRecordLengthListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        PrefsUtils.putInt(settingsActivity, "PrefMaxRecordLength", position);
        settingsActivity.dirty = true;
    }

    /**
     * Clearing the selection leaves the stored preference as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
