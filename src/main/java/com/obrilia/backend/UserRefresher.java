/*
 * Fetches the current Parse user in the background so UserFetchCallback can check whether the
 * account is still enabled.
 */
package com.obrilia.backend;

import com.parse.ParseUser;

public class UserRefresher extends BaseBackend {

	AccountDisabledListener listener;

	public UserRefresher(AccountDisabledListener aListener) {
		listener = aListener;
	}

	public void refresh() {
		ParseUser.getCurrentUser().fetchInBackground(new UserFetchCallback(this));
	}

}
