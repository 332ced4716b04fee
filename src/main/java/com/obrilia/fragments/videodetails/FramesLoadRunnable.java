/*
 * Posted by VideoFramesFragment half a second after its frames load. It hides the spinner, shows
 * the frame list and attaches the adapter that loadFrames built.
 */
package com.obrilia.fragments.videodetails;

import android.view.View;

class FramesLoadRunnable implements Runnable {
	final VideoFramesFragment framesFragment;

	FramesLoadRunnable(VideoFramesFragment framesFragment) {
		this.framesFragment = framesFragment;
	}

	@Override
	public void run() {
		framesFragment.loadingProgress.setVisibility(View.GONE);
		framesFragment.framesList.setVisibility(View.VISIBLE);
		framesFragment.framesList.setAdapter(framesFragment.adapter);
	}
}
