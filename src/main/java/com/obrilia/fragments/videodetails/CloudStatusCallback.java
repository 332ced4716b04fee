/*
 * Handles the result of a cloud lookup for the shown video. When the lookup reports the object as
 * not found, the three cloud flags are cleared on the model and in the database, and the cloud
 * button switches to the not-uploaded icon.
 */
package com.obrilia.fragments.videodetails;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;

class CloudStatusCallback extends GetCallback<ParseObject> {
	final VideoDetailsFragment fragment;
	final Context context;

	CloudStatusCallback(VideoDetailsFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void done(ParseObject object, ParseException e) {
		// Any other error, or a successful lookup, leaves the state as it is.
		if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
			fragment.video.parseSync = false;
			fragment.video.parseSynced = false;
			fragment.video.parseAdded = false;
			VideoDao videoDao = new VideoDao(context);
			videoDao.open();
			videoDao.resetParseState(fragment.video.id);
			videoDao.close();
			fragment.cloudButton.setImageResource(R.drawable.cloud_not_uploaded, false);
		}
	}
}
