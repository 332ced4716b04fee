package com.obrilia.record;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationTracker extends OrientationEventListener {
    private int lastRotation;
    final VideoRecordActivity activity;

    public OrientationTracker(VideoRecordActivity videorecordactivity, Context context) {
        super(context);
        activity = videorecordactivity;
    }

    public void onOrientationChanged(int i) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies flat,
        // so the stored rotation is kept.
        if (i != -1) {
            int j = VideoRecordActivity.snapOrientation(i, activity.deviceRotation);
            if (activity.deviceRotation != j)
                activity.deviceRotation = j;
            // The modulo keeps the sum in 0..359; e.g. 270 plus 180 gives 90.
            j = (activity.deviceRotation + VideoRecordActivity.getDisplayRotation(activity)) % 360;
            if (lastRotation != j)
                lastRotation = j;
        }
    }
}
