/*
 * Skips sign-in on the sign-in screen when the attached view is clicked.
 */
package com.obrilia.activities;

import android.view.View;

/**
 * Handles events from the sign in activity.
 */
class SigninSecondClickListener implements View.OnClickListener {

    final SigninActivity signinActivity;

    SigninSecondClickListener(SigninActivity signinActivity) {
        this.signinActivity = signinActivity;
    }

    @Override
    public void onClick(View v) {
        signinActivity.skipSignIn();
    }
}
