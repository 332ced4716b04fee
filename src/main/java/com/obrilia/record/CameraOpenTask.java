package com.obrilia.record;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obrilia.R;

/**
 * Opens a camera off the UI thread. The background thread writes facing, sensor orientation and id
 * into activity fields, which initCamera later reads.
 */
class CameraOpenTask extends AsyncTask<Void, Void, Camera> {

	final VideoRecordActivity activity;

	CameraOpenTask(VideoRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Camera doInBackground(Void... params) {
		return openCamera(params);
	}

	@Override
	protected void onPostExecute(Camera result) {
		onCameraReady(result);
	}

	protected Camera openCamera(Void... params) {
		// calling this from non-UI thread to avoid ANR
		Camera c = null;
		try {
			// Only the exact two-camera case searches for a back-facing camera. Any other count
			// goes straight to camera 0.
			if (Camera.getNumberOfCameras() == 2) {
				// Search from start of the list for a back-facing camera
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						c = Camera.open(i); // attempt to get the back-facing
											// camera instance

						activity.cameraFacing = info.facing;
						activity.sensorOrientation = info.orientation;
						activity.requestedFacing = info.facing;
						activity.cameraId = i;
					}
				}
			}

			// This is also the fallback when two cameras exist but none was opened. With no
			// cameras, getCameraInfo(0) throws, and the catch returns null.
			if (Camera.getNumberOfCameras() == 1 || c == null) {
				activity.singleCamera = true;
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);
				c = Camera.open(0); // attempt to get the first camera instance

				activity.cameraFacing = info.facing;
				activity.sensorOrientation = info.orientation;
				activity.requestedFacing = info.facing;
				activity.cameraId = 0;
			}
		} catch (RuntimeException e) {
			// camera may be in use; if it is, there will be a RuntimeException
			// thrown
			Log.wtf(VideoRecordActivity.TAG, "Failed to get camera", e);
			c = null;
		}

		return c;
	}

	/**
	 * Runs on the UI thread. Null means no camera could be opened, so the activity closes.
	 */
	protected void onCameraReady(Camera c) {
		if (c == null) {
			Toast.makeText(activity, activity.getString(R.string.error_generic),
					Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			activity.initCamera(c);
		}
	}

}
