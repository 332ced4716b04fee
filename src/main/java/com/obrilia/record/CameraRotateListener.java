package com.obrilia.record;

import android.view.animation.Animation;

/**
 * Switches to the other camera once the rotate button animation has ended. The recorder and the
 * camera are released first, so the camera can be opened again.
 */
class CameraRotateListener implements Animation.AnimationListener {

	final VideoRecordActivity activity;

	CameraRotateListener(VideoRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.releaseResources();
		new CameraSwitchTask(this).execute();
	}
}
