/*
 * Reports the upload outcome for a video: onSynced with the saved remote object on success, or
 * onSyncError with the exception otherwise.
 */
package com.obrilia.backend;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.obrilia.model.entity.VideoEntry;

class VideoSaveCallback extends SaveCallback {

	final VideoSync owner;
	final VideoEntry video;
	final ParseObject remoteVideo;

	VideoSaveCallback(VideoSync aOwner, VideoEntry aVideo, ParseObject aRemoteVideo) {
		super();
		owner = aOwner;
		video = aVideo;
		remoteVideo = aRemoteVideo;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			owner.listener.onSynced(video, remoteVideo);
		} else {
			owner.listener.onSyncError(video, e);
		}
	}

}
