/*
 * Asks whether a newer Android version is published, unless a check was already recorded for
 * today's day of month. It reads the installed versionCode and queries Versions rows for platform
 * android. VersionQueryCallback then records the day and notifies the listener when the first row
 * has a higher code.
 */
package com.obrilia.backend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.obrilia.utils.PrefsUtils;

import java.util.Calendar;

public class UpdateChecker extends BaseBackend {

	private static final String TAG = UpdateChecker.class.getSimpleName();

	UpdateListener listener;

	public UpdateChecker(UpdateListener aListener) {
		listener = aListener;
	}

	public void checkForUpdate(Context aContext) 
	{		
		Calendar cal = Calendar.getInstance();
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		int prevCheckDate = PrefsUtils.getPrefs(aContext).getInt("PrefUpdateDayCheck", 0);

		// Only the day of month is compared, so a check stored on the 5th also blocks the 5th of a
		// later month if no check ran in between. The default of 0 never matches a real day.
		if (dayOfMonth != prevCheckDate) {
			try 
			{
				PackageInfo pkgInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), PackageManager.GET_META_DATA);
				int versionCode = pkgInfo.versionCode;				

				ParseQuery<ParseObject> query = ParseQuery.getQuery("Versions");
				query.whereEqualTo("platform", "android");

				query.findInBackground(new VersionQueryCallback(this, cal, aContext, versionCode));
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				Log.e(TAG, e.toString());
			}
		}
	}

}
