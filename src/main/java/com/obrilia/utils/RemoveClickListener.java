package com.obrilia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;

final class RemoveClickListener implements DialogInterface.OnClickListener {

	final Context context;
	final long videoId;


	RemoveClickListener(Context context, long videoId) {
		this.context = context;
		this.videoId = videoId;
	}


	/**
	 * 1. Mark the database record of the video as removed
	 * 2. Refresh the list of videos by intent
	 */
	public void onClick(DialogInterface dialog, int which) {
		VideoDao dao = new VideoDao(context);
		dao.open();
		if (dao.getVideo(videoId) != null) {
			dao.markRemoved(videoId);
			dao.close();
			// 2. Fire a broadcast event to refresh the list of videos
			Intent updateIntent = new Intent();
			updateIntent.setAction("com.obrilia.LIST_UPDATE");
			context.sendBroadcast(updateIntent);
			// Show a confirmation message
			Toast.makeText(context, R.string.message_video_removed, Toast.LENGTH_LONG).show();
		} else {
			dao.close();
			Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show();
		}
	}
}
