package com.obrilia.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button handler that opens the recorder and expects a result under the given request code.
 */
final class RecordLaunchListener implements android.content.DialogInterface.OnClickListener {
    final Activity activity;
    final int requestCode;

    RecordLaunchListener(Activity activity1, int i) {
        activity = activity1;
        requestCode = i;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("ExtraNotLauncher", true);
        // The result comes back to this activity's onActivityResult with requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
