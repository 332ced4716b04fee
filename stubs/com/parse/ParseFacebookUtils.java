// Stands in for the Parse SDK's ParseFacebookUtils. There is no Facebook sign-in behind it, so no
// Facebook authentication is ever started and there is none to finish.
package com.parse;

import android.content.Intent;

public class ParseFacebookUtils {

	public static void initialize(String appId) {
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}

}
