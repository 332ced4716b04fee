/*
 * Handles a pick from a two-item share list by sending either the local file or the video's online
 * link.
 */
package com.obrilia.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.obrilia.model.entity.VideoEntry;

import java.io.File;

final class ShareClickListener implements DialogInterface.OnClickListener {

	final Context context;
	final File file;
	final VideoEntry video;


	ShareClickListener(Context context, File file, VideoEntry video) {
		this.context = context;
		this.file = file;
		this.video = video;
	}


	public void onClick(DialogInterface dialog, int item) {
		// Item 0 shares the file and item 1 shares the URL; any other index does nothing.
		switch (item) {
		case 0:
			VideoActions.shareFile(context, file);
			break;
		case 1:
			VideoActions.shareVideoUrl(context, video);
			break;
		}
	}
}
