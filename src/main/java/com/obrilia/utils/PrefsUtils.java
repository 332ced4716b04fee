/*
 * Wraps one shared preferences file for synchronous writes. Every put or remove opens the file
 * through getPrefs, edits one key and commits.
 */
package com.obrilia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

	public static SharedPreferences getPrefs(Context context)
	{
		// All helpers share the single "com.obrilia" preferences file, opened in
		// MODE_MULTI_PROCESS.
		return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_MULTI_PROCESS);
	}


	/**
	 * Name of the single preferences file that getPrefs opens.
	 */
	public static final String USER_PREFERENCES = "com.obrilia";

	/**
	 * A null value throws NullPointerException when unboxed for the editor's primitive putBoolean.
	 */
	public static void putBoolean(Context context, String key, Boolean value)
	{
		SharedPreferences prefs = PrefsUtils.getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and blocks the caller until the write ends; its boolean
		// result is ignored.
		editor.commit();
	}

	public static void putInt(Context context, String key, int value)
	{
		SharedPreferences prefs = PrefsUtils.getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	public static void putLong(Context context, String key, long value)
	{
		SharedPreferences prefs = PrefsUtils.getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Removing a key that is absent leaves the stored values unchanged.
	 */
	public static void removePref(Context context, String key) {
		SharedPreferences prefs = PrefsUtils.getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
}
