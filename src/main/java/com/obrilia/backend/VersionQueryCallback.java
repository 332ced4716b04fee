/*
 * Completes UpdateChecker's query. It records the day of the check, then signals an update when
 * the first Versions row has a greater versionCode than the installed one.
 */
package com.obrilia.backend;

import android.content.Context;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.utils.PrefsUtils;

import java.util.Calendar;
import java.util.List;

class VersionQueryCallback extends FindCallback<ParseObject> {

	final UpdateChecker owner;
	final Calendar calendar;
	final Context context; 
	final int versionCode;

	VersionQueryCallback(UpdateChecker aOwner, Calendar aCalendar, Context aContext, int aVersionCode) {
		super();
		owner = aOwner; 
		calendar = aCalendar;
		context = aContext;
		versionCode = aVersionCode;
	}

	@Override
	public void done(List<ParseObject> versions, ParseException e) {
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// The day is stored even when the query failed, so a failed check is not retried until the
		// day of month changes.
		PrefsUtils.putInt(context, "PrefUpdateDayCheck", dayOfMonth);
		if (e == null)
		{  			
			// Only the first row is compared: with installed 12, a first row of 14 fires
			// onUpdateAvailable, while 12 does not.
			if (versions.size() > 0 && versions.get(0).getInt("versionCode") > versionCode)
			{
				owner.listener.onUpdateAvailable();
			}
		} 
		else 
		{
			Log.d("score", "Error: " + e.getMessage());
		}
	}

}
