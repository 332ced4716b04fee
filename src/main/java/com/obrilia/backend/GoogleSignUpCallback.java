/*
 * Finishes GoogleSignIn.signUp. On success it sends the welcome email when an address was captured
 * and notifies the view; on failure it logs the message and passes the exception to the view.
 */
package com.obrilia.backend;

import android.util.Log;

import com.parse.ParseException;
import com.parse.SignUpCallback;

class GoogleSignUpCallback  extends SignUpCallback {

	final GoogleSignIn owner;

	GoogleSignUpCallback(GoogleSignIn aOwner) {
		super();
		owner = aOwner;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			if (owner.welcomeEmail != null) {
				owner.sendWelcomeEmail(owner.welcomeEmail);
			}
			owner.view.onGoogleSignupSuccess();
		} else {
			Log.e("debug", "e " + e.getMessage());
			owner.view.onGoogleSignupError(e);
		}
	}

}
