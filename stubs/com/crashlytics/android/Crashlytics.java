// Stands in for the Crashlytics crash reporter: reports nothing; crashes stay in the usual log.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}

}
