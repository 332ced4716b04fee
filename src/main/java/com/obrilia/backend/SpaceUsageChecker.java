/*
 * Calls the spaceUsed cloud function with no parameters. SpaceUsedCallback stores the result and
 * notifies the listener, which stays null when the no-argument constructor is used.
 */
package com.obrilia.backend;

import android.content.Context;

import com.parse.ParseCloud;

import java.util.HashMap;
import java.util.Map;

public class SpaceUsageChecker extends BaseBackend {

	SpaceUsageListener listener;

	public SpaceUsageChecker() {
	}

	public SpaceUsageChecker(SpaceUsageListener aListener) {
		listener = aListener;
	}

	public void checkSpaceUsed(Context aContext) {
		Map<String, String> param = new HashMap<String, String>();
		ParseCloud.callFunctionInBackground("spaceUsed", param, new SpaceUsedCallback(this, aContext));
	}

}
