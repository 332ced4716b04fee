/*
 * Picks the next sync step from the lookup of this user's Videos rows with the video's id. No rows
 * triggers an upload, any rows count as already synced with the first row, and an error goes to
 * onSyncError.
 */
package com.obrilia.backend;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.model.entity.VideoEntry;

import java.util.List;

class VideoQueryCallback extends FindCallback<ParseObject> {

	final VideoSync owner;
	final VideoEntry video;

	VideoQueryCallback(VideoSync aOwner, VideoEntry aVideo) {
		super();
		owner = aOwner;
		video = aVideo;
	}

	@Override
	public void done(List<ParseObject> videolist, ParseException e) {
		if (e == null && videolist.size() == 0) {		 
			owner.uploadVideo(video);			
		} else if (e == null && videolist.size() > 0) {
			// The video is already synced
			owner.listener.onSynced(video, videolist.get(0));
		} else {
			// General error
			owner.listener.onSyncError(video, e);
		}
	}

}
