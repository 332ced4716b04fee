package com.obrilia.record;

import android.hardware.Camera;

/**
 * Camera orientation helper
 */
final class RotationHelper {

	/**
	 * Returns the value for Camera.setDisplayOrientation for a display rotated by degrees. A front
	 * camera is mirrored, so its result is turned the other way.
	 */
	static int snapOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}
}
