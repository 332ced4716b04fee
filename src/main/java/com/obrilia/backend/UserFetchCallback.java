/*
 * Handles the result of refreshing the current user. When the fetch succeeds and the enabled flag
 * is false, it tells the owner's listener the account is disabled; fetch errors are only logged.
 */
package com.obrilia.backend;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

class UserFetchCallback extends GetCallback {

	final UserRefresher owner;

	UserFetchCallback(UserRefresher aOwner) {
		super();
		owner = aOwner;
	}

	@Override
	public void done(ParseObject object, ParseException e) {
		handleUser((ParseUser) object, e);
	} 	

	public void handleUser(ParseUser object, ParseException e) {
		if (e == null) {
			// Reads the flag from the current-user instance, not from the object passed in.
			ParseUser user = ParseUser.getCurrentUser();
			boolean enabled = user.getBoolean("enabled");
			if (!enabled) {
				owner.listener.onAccountDisabled();
			}
		} else {
			Log.e("debug", "e = " + e.getMessage());
		}
	}

}
