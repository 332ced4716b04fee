/*
 * Runs the inherited video scan while the sign-in screen starts up and shows the scan's progress
 * text there. When the scan is done, it records that initialisation happened and moves on:
 * straight to the main screen when sync is disabled, otherwise to the sign-in options.
 */
package com.obrilia.activities;

import android.content.Context;
import android.content.Intent;

import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.video.VideoScanTask;
import com.obrilia.utils.PrefsUtils;

/**
 * Initialises data and continues to the main screen or the sign in options.
 */
class InitialiseDataTask extends VideoScanTask {

    final SigninActivity signinActivity;

    InitialiseDataTask(SigninActivity signinActivity, Context context) {
        super(context);
        this.signinActivity = signinActivity;
    }

    @Override
    protected void onPostExecute(Object result) {
        onInitialised((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        // Progress values are cast to String[], and only the first element is displayed.
        onProgressText((String []) progress);
    }

    protected void onInitialised(Boolean found) {
        // The found flag is ignored, so initialisation is recorded whether or not videos were
        // found.
        signinActivity.busy = false;
        PrefsUtils.putBoolean(signinActivity, "PrefInitialised", true);

        // Show sign in options
        if (!CoachApplication.isSyncEnabled()) {
            Intent mainIntent = new Intent(signinActivity.getApplicationContext(), MainActivity.class);
            signinActivity.startActivity(mainIntent);
            // Finishing sign-in after starting the main screen keeps Back from returning to the
            // splash.
            signinActivity.finish();
        } else {
            signinActivity.showSigninOptions();
        }
    }

    protected void onProgressText(String ... progress) {
        // Inserts the progress text into the splash progress format string.
        signinActivity.progressMessage.setText(String.format(signinActivity.getString(R.string.splash_videos_progress), progress[0]));
    }

}
