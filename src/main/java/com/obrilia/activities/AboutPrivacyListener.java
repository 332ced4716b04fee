/*
 * Opens the privacy screen when a view on the About screen is clicked. The stored AboutActivity
 * serves both as the Intent's context and as the activity that starts PrivacyActivity.
 */
package com.obrilia.activities;

import android.content.Intent;
import android.view.View;

/**
 * Handles events from the About Activity.
 */
class AboutPrivacyListener implements View.OnClickListener {

    final AboutActivity aboutActivity;

    AboutPrivacyListener(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(aboutActivity, PrivacyActivity.class);
        aboutActivity.startActivity(intent);
    }
}
