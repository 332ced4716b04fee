/*
 * A SurfaceView that shows the camera preview for VideoRecordActivity and prepares the activity's
 * MediaRecorder once its surface exists. The constructor registers the view as its own holder
 * callback. surfaceCreated then attaches the camera and prepares the recorder, and surfaceChanged
 * later picks a preview size and orientation and starts the preview. surfaceChanged reads the
 * activity's recording flag, camera and previewOrientation.
 */
package com.obrilia.record;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    final VideoRecordActivity activity;
    private final Camera camera;

    public CameraPreview(VideoRecordActivity activity, Context context, Camera camera) {
        super(context);
        this.activity = activity;
        this.camera = camera;
        super.getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(VideoRecordActivity.TAG, "surfaceCreated()");
        try {
            if (camera != null) {
                int width = getWidth();
                int height = getHeight();
                // A view taller than it is wide counts as portrait and turns the preview 90
                // degrees. For example, 720x1280 has height greater than width, so it is rotated,
                // while an equal or wider view keeps the default orientation.
                if (height > width) {
                    Log.i(VideoRecordActivity.TAG, "in portrait mode so rotate camera preview");
                    camera.setDisplayOrientation(90);
                }
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.wtf(VideoRecordActivity.TAG, "IOException caused by setPreviewDisplay()", e);
        }
        // This runs whether or not the preview display was set. Failures are printed and end the
        // session through the recorder's error handler.
        try {
            activity.mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            activity.onError(activity.mediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            activity.onError(activity.mediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(VideoRecordActivity.TAG, "surfaceDestroyed()");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // While recording is in progress, size changes leave the preview untouched.
        if (!activity.recording) {
            Log.d(VideoRecordActivity.TAG, "surfaceChanged()");
            // The parameters and supported sizes come from the activity's camera, but the
            // orientation, parameters and preview start are applied to the camera passed to the
            // constructor.
            android.hardware.Camera.Parameters parameters = activity.camera.getParameters();
            List<android.hardware.Camera.Size> sizes = activity.camera.getParameters()
                    .getSupportedPreviewSizes();
            // The chosen size's fields are read below, so getOptimalPreviewSize must return a
            // non-null size for the new surface width and height.
            android.hardware.Camera.Size size = activity.getOptimalPreviewSize(sizes, width, height);

            // This runs before previewOrientation is read on the next step.
            activity.updateRotation();

            camera.setDisplayOrientation(activity.previewOrientation);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            // The preview starts only after the size has been applied through setParameters.
            camera.startPreview();
        }
    }
}
