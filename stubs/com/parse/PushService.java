// Stands in for the Parse SDK's PushService. No push server sends to this stand-in: it only keeps
// the activity that a push would open.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	static Class<? extends Activity> defaultPushActivity;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
		defaultPushActivity = activity;
	}

}
