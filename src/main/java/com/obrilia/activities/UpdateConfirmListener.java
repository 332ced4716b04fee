/*
 * Dialog click handler that opens the store's details page for the stored package by starting a
 * view intent from the activity. The which argument is never read.
 */
package com.obrilia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store listing of the app when the update is confirmed.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;
    final String packageName;

    UpdateConfirmListener(MainActivity mainActivity, String packageName) {
        this.mainActivity = mainActivity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The market: scheme needs an installed app that handles it. If none does, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        mainActivity.startActivity(intent);
    }
}
