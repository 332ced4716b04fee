/*
 * Button handler with an empty body: the dialog closes by itself and no video state changes.
 */
package com.obrilia.fragments.videodetails;

import android.content.DialogInterface;

class VideoDialogCancelListener implements DialogInterface.OnClickListener {
	final VideoDetailsFragment fragment;

	VideoDialogCancelListener(VideoDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
