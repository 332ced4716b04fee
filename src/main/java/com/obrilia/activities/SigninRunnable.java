package com.obrilia.activities;

/**
 * Handles events from the sign in activity.
 */
class SigninRunnable implements Runnable {

    final SigninActivity signinActivity;

    SigninRunnable(SigninActivity signinActivity) {
        this.signinActivity = signinActivity;
    }

    @Override
    public void run() {
        signinActivity.startLoading();
    }
}
