/*
 * Dialog button listener whose click does nothing, so a press only dismisses the dialog. The
 * stored MainActivity is never used.
 */
package com.obrilia.activities;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
class IgnoreDialogListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    IgnoreDialogListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
