package com.obrilia.fragments.videodetails;

import android.content.DialogInterface;

/**
 * Confirming runs cloudSync.unsyncVideo for the current video. Nothing is deleted here.
 */
class VideoDeleteListener implements DialogInterface.OnClickListener {
	final VideoDetailsFragment fragment;

	VideoDeleteListener(VideoDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.cloudSync.unsyncVideo(fragment.video, fragment.getActivity());
	}
}
