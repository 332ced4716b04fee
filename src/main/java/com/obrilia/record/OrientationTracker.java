/*
 * Listens for device orientation events and snaps each known reading, together with the current
 * value, into the activity's deviceRotation through snapOrientation. It then adds the display
 * rotation modulo 360 and keeps the sum in lastRotation.
 */
package com.obrilia.record;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationTracker extends OrientationEventListener {
    private int lastRotation;
    final VideoRecordActivity activity;

    public OrientationTracker(VideoRecordActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN is reported when the device lies flat,
        // so the stored rotation is kept.
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int rotation = VideoRecordActivity.snapOrientation(orientation, activity.deviceRotation);
            if (activity.deviceRotation != rotation)
                activity.deviceRotation = rotation;
            // For example, 270 plus 180 gives 450 % 360 = 90.
            rotation = (activity.deviceRotation + VideoRecordActivity.getDisplayRotation(activity)) % 360;
            if (lastRotation != rotation)
                lastRotation = rotation;
        }
    }
}
