/*
 * The listener that VideoSyncService passes to VideoSync.checkRemoteVideo. On success it stores
 * the Parse object id in the database and on the VideoEntry, then calls syncVideo, which needs
 * that id to fetch the object. On error it marks the video failed, which moves the queue on.
 */
package com.obrilia.services;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.backend.VideoSyncListener;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;

class SyncResultHandler implements VideoSyncListener {
    final VideoSyncService service;

    SyncResultHandler(VideoSyncService service) {
        this.service = service;
    }

    @Override
    public void onSynced(VideoEntry video, ParseObject parseObject) {

        // store parse id
        VideoDao videoDao = new VideoDao(service);
        videoDao.open();
        videoDao.markAddedToParse(video.id, parseObject.getObjectId());
        videoDao.close();
        // parseId is set on the in-memory entry because syncVideo queries by video.parseId instead
        // of reloading the row.
        video.parseId = parseObject.getObjectId();

        service.syncVideo(video);
    }

    @Override
    public void onSyncError(VideoEntry video, ParseException e) {
        // notify listener of sync error
        service.markFailed(video, "");
    }
}
