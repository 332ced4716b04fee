/*
 * Tracks sign-in state: the user counts as signed in when the Parse current user exists and is
 * authenticated. The sign-in method is kept as an int preference under one key. Signing out clears
 * the Google account when that stored type is 1, then logs out of Parse and removes the
 * preference.
 */
package com.obrilia.application;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.parse.ParseUser;
import com.obrilia.utils.PrefsUtils;

public class SignInHelper {

	public static boolean isSignedIn() {
		ParseUser user = ParseUser.getCurrentUser(); 
		if (user != null && user.isAuthenticated()) {
			return true; 
		} else {
			return false;
		}
	}

	public void setSignedInType(Context context, int type) {
		Log.e("debug", "setSignedIn; type = " + type);
		PrefsUtils.putInt(context, "PrefSignedIn_Type", type);
	}

	public static void signOut(Context context, GoogleApiClient client) {
		Log.e("debug", "Signout");
		int type = PrefsUtils.getPrefs(context).getInt("PrefSignedIn_Type", -1);
		Log.e("debug", "Signout; type = " + type);
		// type 1 is the Google sign-in
		if (type == 1 && client != null) {
			Log.e("debug", "Signout; isConnected = " + client.isConnected());
			disconnect(client);
		}
		ParseUser.logOut();
		PrefsUtils.removePref(context, "PrefSignedIn_Type");
	}

	public static int getSignedInType(Context context) {
		// Returns -1 when no sign-in type has been stored.
		return PrefsUtils.getPrefs(context).getInt("PrefSignedIn_Type", -1);
	}

	public static void disconnect(GoogleApiClient client) {
		if (client.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(client);
			client.disconnect();
			// The client reconnects straight away, leaving it connected with no default account.
			client.connect();
		}
	}

}
