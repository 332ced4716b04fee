/*
 * Closes the feedback activity when any button of the dialog that uses this listener is pressed,
 * whatever the button index.
 */
package com.obrilia.activities;

import android.content.DialogInterface;

/**
 * Handles events from the Feedback Activity.
 */
class FeedbackCloseListener implements DialogInterface.OnClickListener {

    final FeedbackActivity feedbackActivity;

    FeedbackCloseListener(FeedbackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        feedbackActivity.finish();
    }
}
