/*
 * Passes the result of a feedback save to the sender's listener. It calls onSuccess when no
 * exception arrived and onError with the exception otherwise.
 */
package com.obrilia.backend;

import com.parse.ParseException;
import com.parse.SaveCallback;

class FeedbackSaveCallback extends SaveCallback {

	final FeedbackSender owner;

	FeedbackSaveCallback(FeedbackSender aOwner) {
		super();
		owner = aOwner;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			owner.listener.onSuccess();
		} else {
			owner.listener.onError(e);
		}

	}

}
