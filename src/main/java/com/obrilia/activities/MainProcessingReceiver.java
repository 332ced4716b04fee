/*
 * Reads a processing state from broadcasts under "ExtraProcessingState", defaulting to 0 when the
 * extra is absent. The switch has only a default branch, so no state leads to any action.
 */
package com.obrilia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives processing state broadcasts.
 */
class MainProcessingReceiver extends BroadcastReceiver {

    final MainActivity mainActivity;

    MainProcessingReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int processingStatus = intent.getIntExtra("ExtraProcessingState", 0);

        switch (processingStatus) {
            default:
                break;
        }
    }
}
