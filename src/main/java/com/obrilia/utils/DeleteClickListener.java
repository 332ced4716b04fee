package com.obrilia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;

final class DeleteClickListener implements DialogInterface.OnClickListener {

	final Context context;
	final long videoId;
	final OnVideoDeletedListener callback;


	DeleteClickListener(Context context, long videoId, OnVideoDeletedListener callback) {
		this.context = context;
		this.videoId = videoId;
		this.callback = callback;
	}


	/**
	 * 1. Remove the reference from db
	 * 2. Delete the media store record
	 * 3. Refresh the list of videos by intent
	 */
	public void onClick(DialogInterface dialog, int which) {
		VideoDao dao = new VideoDao(context);
		dao.open();
		// The entry is read before deletion so its videoId is still available for the media store
		// step.
		VideoEntry video = dao.getVideo(videoId);
		if (video != null) {
			// 1. Remove the internal database record
			dao.delete(videoId);
			dao.close();
			// 2. Remove the media store entry
			ContentResolver resolver = context.getContentResolver();
			String where = android.provider.MediaStore.Video.Media._ID + "=?";
			String[] selectionArgs = new String[] { String.valueOf(video.videoId) };
			Uri deleteUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			// Matches the media store row by the entry's videoId, not by the row id passed in.
			resolver.delete(deleteUri, where, selectionArgs);
			// 3. Fire a broadcast event to refresh the list of videos
			Intent updateIntent = new Intent();
			// Delete and remove both send this action so the video lists reload.
			updateIntent.setAction("com.obrilia.LIST_UPDATE");
			context.sendBroadcast(updateIntent);
			// Show a confirmation message
			Toast.makeText(context, R.string.message_video_deleted, Toast.LENGTH_LONG).show();
			// The callback is optional and runs only after a successful delete.
			if (callback != null) {
				callback.onDeleted();
			}
		} else {
			dao.close();
			Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show();
		}
	}
}
