/*
 * Stores the spinner position for the wifi/data setting under "PrefWifi" and sets the settings
 * activity's dirty flag. On the first selection ever made, it also shows a data charges notice.
 */
package com.obrilia.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.obrilia.R;
import com.obrilia.utils.DialogUtils;
import com.obrilia.utils.PrefsUtils;

/**
 * Handles changes to wifi/data setting
 */
class WifiSelectedListener implements AdapterView.OnItemSelectedListener {

    final SettingsActivity settingsActivity;

    WifiSelectedListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // Only whether the key exists matters, not its stored value.
        if (!PrefsUtils.getPrefs(settingsActivity).contains("PrefWifiWarningShown")) {
            Dialog dialog = DialogUtils.createMessageDialog(settingsActivity,
                    settingsActivity.getString(R.string.data_charges_notice),
                    settingsActivity.getString(R.string.button_ok));
            dialog.show();
            // The notice is recorded as shown right after it opens, so later selections never show
            // it again, even if it was dismissed unread.
            PrefsUtils.putBoolean(settingsActivity, "PrefWifiWarningShown", true);
        }
        PrefsUtils.putInt(settingsActivity, "PrefWifi", position);
        settingsActivity.dirty = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
