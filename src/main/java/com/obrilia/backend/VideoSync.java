/*
 * Syncs a local video to Parse in two steps. checkRemoteVideo queries the current user's Videos
 * rows for the video's id, and VideoQueryCallback calls uploadVideo only when none exist. The
 * upload saves the metadata, file size, owner, privacy and an ACL derived from that privacy, and
 * VideoSaveCallback reports the outcome.
 */
package com.obrilia.backend;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.VideoActions;

import java.io.File;
import java.util.Date;

public class VideoSync extends BaseBackend {

	VideoSyncListener listener;

	public VideoSync(VideoSyncListener aListener) {
		listener = aListener;
	}

	public void checkRemoteVideo(VideoEntry aVideo) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Videos");
		query.whereEqualTo("videoId", aVideo.videoId);

		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.findInBackground(new VideoQueryCallback(this, aVideo));
	}

	final void uploadVideo(VideoEntry aVideo) {

		final ParseObject remoteVideo = new ParseObject("Videos");
		remoteVideo.put("videoId", aVideo.videoId);			

		remoteVideo.put("title", aVideo.title);
		remoteVideo.put("duration", aVideo.duration);
		remoteVideo.put("notes", (aVideo.notes == null ? "" : aVideo.notes));
		remoteVideo.put("date", new Date(aVideo.date));
		remoteVideo.put("favourite", aVideo.favourite);


		// Size is the local file's length in bytes, which is 0 when the file does not exist.
		remoteVideo.put("size", new File(aVideo.filename).length()); //of file

		remoteVideo.put("user", ParseUser.getCurrentUser());
		remoteVideo.put("sync", true);
		remoteVideo.put("privacy", aVideo.privacy);
		VideoActions.applyAcl(remoteVideo, aVideo.privacy);
		remoteVideo.saveInBackground(new VideoSaveCallback(this, aVideo, remoteVideo));
	}


}
