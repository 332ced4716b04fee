/*
 * Receives each sync outcome; onSynced covers both a fresh upload and a video already on the
 * server.
 */
package com.obrilia.backend;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.model.entity.VideoEntry;

public interface VideoSyncListener {

	public void onSynced(VideoEntry aVideo, ParseObject aRemoteVideo);

	public void onSyncError(VideoEntry aVideo, ParseException aException);

}
