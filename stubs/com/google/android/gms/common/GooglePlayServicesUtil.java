// Stands in for Google Play services' GooglePlayServicesUtil: the sign-in stand-in
// (GoogleApiClient) is part of the app, so it is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

}
