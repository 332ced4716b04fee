/*
 * Stores the spaceUsed cloud result as the PrefSpaceUsed preference and reports success or error
 * to the checker's listener.
 */
package com.obrilia.backend;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.obrilia.utils.PrefsUtils;

class SpaceUsedCallback extends FunctionCallback {

	final SpaceUsageChecker owner;
	final Context context;

	SpaceUsedCallback(SpaceUsageChecker aOwner, Context aContext) {
		super();
		owner = aOwner;
		context = aContext;
	}

	@Override
	public void done(Object result, ParseException e) {
		handleSpaceUsed((Integer) result, e);
	}

	public void handleSpaceUsed(Integer result, ParseException e) {
		if (context != null && e == null) {
			PrefsUtils.putInt(context, "PrefSpaceUsed", result.intValue());
		}
		// Both storing and notifying are skipped when no context was given, and notifying is also
		// skipped when there is no listener.
		if (context != null && owner.listener != null) {
			if (e == null) {
				owner.listener.onSuccess();
			} else {
				owner.listener.onError(e);
			}
		}
	}

}
