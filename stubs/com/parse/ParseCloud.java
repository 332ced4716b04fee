// Stands in for the Parse SDK's ParseCloud and the two cloud functions the app calls, run in this
// process against the in-process backend (see ParseObject):
// "spaceUsed" answers the whole MB that the current user's stored videos take, summed from the "size"
// (bytes) of their "Videos" objects whose file is stored ("amazonUrl" set); "emailWelcome" has no mail
// server behind it, so it logs the welcome e-mail to params "emailTo".
package com.parse;

import android.util.Log;

import java.util.Map;

public class ParseCloud {

	public static Object callFunction(String name, Map<String, ?> params) throws ParseException {
		if ("spaceUsed".equals(name)) {
			ParseUser user = ParseUser.getCurrentUser();
			if (user == null) {
				throw new ParseException(ParseException.SCRIPT_ERROR, "spaceUsed: no user");
			}
			long bytes = 0;
			for (ParseObject video : ParseQuery.getQuery("Videos").whereEqualTo("user", user).find()) {
				Object size = video.get("size");
				if (size instanceof Number && video.getString("amazonUrl") != null) {
					bytes += ((Number) size).longValue();
				}
			}
			return Integer.valueOf((int) (bytes / (1024 * 1024)));
		}
		if ("emailWelcome".equals(name)) {
			Object to = params.get("emailTo");
			if (to == null) {
				throw new ParseException(ParseException.SCRIPT_ERROR, "emailWelcome: no emailTo");
			}
			Log.i("ParseCloud", "emailWelcome: welcome e-mail to " + to);
			return null;
		}
		throw new ParseException(ParseException.SCRIPT_ERROR, "function not found: " + name);
	}

	public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params,
			final FunctionCallback<T> callback) {
		ParseObject.runOnMain(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				Object result;
				try {
					result = callFunction(name, params);
				} catch (ParseException e) {
					callback.done(null, e);
					return;
				}
				callback.done((T) result, null);
			}
		});
	}

}
