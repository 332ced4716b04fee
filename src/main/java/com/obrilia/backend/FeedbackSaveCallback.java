package com.obrilia.backend;

import com.parse.ParseException;
import com.parse.SaveCallback;

class FeedbackSaveCallback extends SaveCallback {

	final FeedbackSender owner;

	FeedbackSaveCallback(FeedbackSender arg) {
		super();
		owner = arg;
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
