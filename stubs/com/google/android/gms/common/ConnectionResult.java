// Stands in for Google Play services' ConnectionResult: why the sign-in stand-in (GoogleApiClient)
// did not connect. SIGN_IN_REQUIRED has a resolution when the system property google.account names
// an account: the account picker, after which the client connects with that account again.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		String account = System.getProperty("google.account");
		return errorCode == SIGN_IN_REQUIRED && account != null && !account.isEmpty();
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		GoogleApiClient.setAccountCleared(false);
		activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, null, null, null, null), requestCode);
	}

}
