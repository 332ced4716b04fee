/*
 * Finishes GoogleSignIn.logIn. A user with enabled true is a success and a user with enabled false
 * is reported as disabled. A null user is reported as an error with the exception.
 */
package com.obrilia.backend;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

class LoginCallback extends LogInCallback {

	final GoogleSignIn owner;

	LoginCallback(GoogleSignIn aOwner) {
		super();
		owner = aOwner;
	}

	@Override
	public void done(ParseUser user, ParseException e) {
		if (user != null) {
			boolean enabled = user.getBoolean("enabled");
			if (enabled) {
				owner.view.onGoogleSigninSuccess();
			} else {
				owner.view.onGoogleUserDisabled();
			}
		} else {
			owner.view.onGoogleSigninError(e);
		}
	}

}
