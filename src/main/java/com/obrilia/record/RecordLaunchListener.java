/*
 * A dialog click handler that opens VideoRecordActivity for a result with the stored request code,
 * whichever button was pressed. It sets the ExtraNotLauncher flag to true on the intent for the
 * started activity to read.
 */
package com.obrilia.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class RecordLaunchListener implements android.content.DialogInterface.OnClickListener {
    final Activity activity;
    final int requestCode;

    RecordLaunchListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("ExtraNotLauncher", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
