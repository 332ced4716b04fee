/*
 * Receives the fetched cloud video, writes the chosen privacy value and sets its access rules
 * through VideoActions.applyAcl. It then queues a save with saveEventually. If the fetch fails,
 * nothing is saved.
 */
package com.obrilia.fragments.videodetails;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.utils.VideoActions;

class PrivacySaveCallback extends GetCallback<ParseObject> {
	final CloudSyncFragment owner;
	final int privacy;

	PrivacySaveCallback(CloudSyncFragment owner, int privacy) {
		this.owner = owner;
		this.privacy = privacy;
	}

	@Override
	public void done(ParseObject object, ParseException e) {
		if (e == null) {
			object.put("privacy", privacy);
			VideoActions.applyAcl(object, privacy);
			object.saveEventually();
		}
	}
}
