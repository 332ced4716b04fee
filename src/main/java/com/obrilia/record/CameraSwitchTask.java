package com.obrilia.record;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
 * Opens the camera facing away from requestedFacing, off the UI thread, and hands it to
 * initCamera. This only works with exactly two cameras; otherwise it returns null.
 */
class CameraSwitchTask extends AsyncTask<Void, Void, Camera> {

	final CameraRotateListener owner;

	CameraSwitchTask(CameraRotateListener owner) {
		this.owner = owner;
	}

	@Override
	protected Camera doInBackground(Void... params) {
		return openNextCamera(params);
	}

	@Override
	protected void onPostExecute(Camera result) {
		onCameraSwitched(result);
	}

	protected Camera openNextCamera(Void... params) {
		// calling this from non-UI thread to avoid ANR
		Camera c = null;
		try {
			if (Camera.getNumberOfCameras() == 2) {
				// Search for a camera facing the other way than the current one
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					// The activity fields are updated before initCamera runs, so the orientation
					// hint and flash check use the new camera.
					if (info.facing != owner.activity.requestedFacing) {
						c = Camera.open(i); // attempt to get the other camera
											// instance

						owner.activity.cameraFacing = info.facing;
						owner.activity.sensorOrientation = info.orientation;
						owner.activity.requestedFacing = info.facing;
						owner.activity.cameraId = i;
						break;
					}
				}
			}

		} catch (RuntimeException e) {
			// camera may be in use; if it is, there will be a RuntimeException
			// thrown
			Log.wtf(VideoRecordActivity.TAG, "Failed to get camera", e);
		}

		return c;
	}

	/**
	 * Null leaves the current camera and preview in place and only shows a toast.
	 */
	protected void onCameraSwitched(Camera c) {
		if (c == null) {
			Toast.makeText(owner.activity, "Cannot switch camera",
					Toast.LENGTH_SHORT).show();
		} else {
			owner.activity.initCamera(c);
		}
	}

}
