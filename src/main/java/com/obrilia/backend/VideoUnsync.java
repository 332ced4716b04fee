/*
 * Starts unsyncing a video by fetching its Videos row by parseId. VideoGetCallback deletes that
 * row, then VideoDeleteCallback removes the S3 file and resets the local state.
 */
package com.obrilia.backend;

import android.content.Context;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.obrilia.model.entity.VideoEntry;

public class VideoUnsync extends BaseBackend {

	VideoUnsyncListener listener;

	public VideoUnsync (VideoUnsyncListener aListener) {
		listener = aListener;
	}

	public VideoUnsync() {
	}

	public void unsyncVideo(VideoEntry aVideo, Context aContext) {
		Log.e("debug", "beginUnsync; video.parseId = " + aVideo.parseId);

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Videos");
		query.getInBackground(aVideo.parseId, new VideoGetCallback(this, aContext, aVideo));
	}

}
