/*
 * When sign out is confirmed, signs out through the main activity's Google API client and closes
 * the main screen. It then opens the sign-in screen with "ExtraCheckSkip" set to false.
 */
package com.obrilia.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.obrilia.application.SignInHelper;

/**
 * Handles clicks on the sign out option.
 */
class SignOutClickListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    SignOutClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignInHelper.signOut(mainActivity, mainActivity.googleApiClient);

        // The main screen is finished, so Back from the sign-in screen cannot return to it.
        mainActivity.finish();

        Intent signInIntent = new Intent(mainActivity, SigninActivity.class);
        signInIntent.putExtra("ExtraCheckSkip", false);
        mainActivity.startActivity(signInIntent);
    }
}
