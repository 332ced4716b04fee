/*
 * Second step of unsyncing. Once the Videos row is fetched by its Parse id, it is deleted in the
 * background and VideoDeleteCallback takes over; a fetch error goes straight to the listener.
 */
package com.obrilia.backend;

import android.content.Context;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.model.entity.VideoEntry;

class VideoGetCallback extends GetCallback<ParseObject>  {

	final VideoUnsync owner;
	final Context context; 
	final VideoEntry video;

	VideoGetCallback(VideoUnsync aOwner, Context aContext, VideoEntry aVideo) {
		super();
		owner = aOwner;
		context = aContext;
		video = aVideo;
	}

	@Override
	public void done(ParseObject object, ParseException e) {
		Log.e("debug", "e = " + e);
		if (e == null) {

			object.deleteInBackground(new VideoDeleteCallback(this, object));

		} else {
			Log.e("debug", "e = " + e.getMessage());
			owner.listener.onUnsyncError(video, e);
		}
	}

}
