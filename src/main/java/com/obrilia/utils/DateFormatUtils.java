/*
 * Static helpers that turn Dates and millisecond counts into strings using SimpleDateFormat in the
 * UK locale, plus a whole-day difference. Each call builds its own formatter.
 */
package com.obrilia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatter utility
 */

public class DateFormatUtils {

	@SuppressWarnings("unused")
	private static final String TAG = DateFormatUtils.class.getSimpleName();


	public static String formatDate(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.UK);
		return sdf.format(date);
	}


	/**
	 * The UTC zone makes millis read as an elapsed span, so 83000 gives 01:23. Spans of an hour or
	 * more wrap: 3660000 gives 01:00.
	 */
	public static String formatMinutesSeconds(long millis) {
		Date date = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.UK);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}


	public static String formatMinutesSecondsMillis(long millis) {
		Date date = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS", Locale.UK);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}


	/**
	 * Unlike the mm:ss helpers, this sets no zone, so the default time zone applies.
	 */
	public static String formatMillis(long millis, String format) {
		Date date = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.UK);
		return sdf.format(date);
	}


	/**
	 * Divides the millisecond difference by 86400000 and truncates toward zero. So 36 hours gives
	 * 1, and the result is negative when date1 is earlier.
	 */
	public static long daysBetween(Date date1, Date date2){
		Calendar day1 = Calendar.getInstance();
		day1.setTime(date1);
		Calendar day2 = Calendar.getInstance();
		day2.setTime(date2);
		return (day1.getTimeInMillis() - day2.getTimeInMillis()) / (24 * 60 * 60 * 1000);
	}


	public static String formatColonMillis(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:SSS", Locale.UK);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(millis));
	}
}
