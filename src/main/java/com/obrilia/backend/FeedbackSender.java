/*
 * Builds a Feedback Parse object from the given type, comment and email, adds the device make,
 * model and current time, and saves it in the background. FeedbackSaveCallback then reports the
 * result to the listener.
 */
package com.obrilia.backend;

import android.os.Build;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;

import java.util.Calendar;

public class FeedbackSender extends BaseBackend {

	FeedbackListener listener;

	public FeedbackSender(FeedbackListener aListener) {
		listener = aListener;
	}

	public void sendFeedback(String aType, String aComment, String aEmail) {
		final ParseObject feedback = new ParseObject("Feedback");

		feedback.put("type", aType);	
		feedback.put("comment", aComment);
		feedback.put("email", aEmail);
		feedback.put("manufacturer", Build.MANUFACTURER);
		feedback.put("model", Build.MODEL);
		feedback.put("date", Calendar.getInstance().getTime());
		// The current user is linked only when signed in and sync is enabled, so anonymous
		// feedback has no user field.
		if (SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
			feedback.put("user", ParseUser.getCurrentUser());
		}
		feedback.saveInBackground(new FeedbackSaveCallback(this));
	}

}
