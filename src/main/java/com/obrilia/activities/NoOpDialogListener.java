/*
 * Dialog button listener whose click does nothing, so a press only dismisses the dialog. The
 * stored MainActivity is never used.
 */
package com.obrilia.activities;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    NoOpDialogListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
