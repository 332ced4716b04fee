/*
 * Handles the result of GoogleSignIn's username lookup and tells its view which of four cases
 * applies.
 */
package com.obrilia.backend;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.List;

class AccountLookupCallback extends FindCallback<ParseUser> {

	final GoogleSignIn owner;

	AccountLookupCallback(GoogleSignIn aOwner) {
		super();
		owner = aOwner;
	}

	@Override
	public void done(List<ParseUser> users, ParseException e) {
		// A non-empty list means an account exists, and the signup_google flag of the first match
		// alone decides which found-callback fires.
		if (e == null && users.size() > 0) {			

			if (users.get(0).getBoolean("signup_google")) {
				owner.view.onGoogleConnectUserFound();
			} else {
				owner.view.onGoogleConnectUserFoundNotGoogle();
			}
		} else if (e == null && users.size() == 0) {
			owner.view.onGoogleConnectUserNotFound();
		} else {
			owner.view.onGoogleConnectError(e);
		}
	}

}
