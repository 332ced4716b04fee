/*
 * Runs when the Parse object save for one video finishes. On success it shows a success
 * notification keyed by the local video id and broadcasts Syncing state 2 with the local and Parse
 * ids. It then marks the row synced, removes the video from the pending list, continues with
 * processNext and plays the notification sound. On failure it hands the video to markFailed, which
 * also removes it and continues the queue.
 */
package com.obrilia.services;

import android.content.Intent;
import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;

class ParseSaveCallback extends SaveCallback {
    final ParseUploadCallback parent;

    ParseSaveCallback(ParseUploadCallback parentCallback) {
        parent = parentCallback;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            Log.e("debug", "3, File upload complete");

            parent.service.notificationBuilder
                    .setContentText(parent.service.getString(R.string.video_sync_notification_successful));
            parent.service.notificationBuilder
                    .setSmallIcon(R.drawable.notification_sync);
            // The notification id is the local id cast to int, so each video has its own
            // notification and a later notify for the same video replaces it.
            parent.service.notificationManager.notify((int)parent.video.id,
                    parent.service.notificationBuilder.build());

            Intent progressIntent = new Intent("com.obrilia.services.Service.Syncing");
            progressIntent.putExtra("ExtraProcessingState", 2);
            progressIntent.putExtra("ExtraId", parent.video.id);
            progressIntent.putExtra("ExtraParseId", parent.video.parseId);
            parent.service.sendBroadcast(progressIntent);

            VideoDao videoDao = new VideoDao(parent.service.getApplicationContext());
            videoDao.open();
            videoDao.markParseSynced(parent.video.id);
            videoDao.close();

            // The video must be removed before processNext, because processNext always takes the
            // first pending entry and would otherwise sync the same video again.
            parent.service.removePending(parent.video);
            parent.service.processNext();

            parent.service.playNotificationSound();
        } else {
            Log.e("debug", "1, File upload error " + e.getMessage());
            // notify listener of file upload error
            parent.service.markFailed(parent.video, "");
        }
    }
}
