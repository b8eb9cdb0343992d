/*
 * Formats a millisecond timestamp as a medium date in the default locale followed by the device's
 * time format, using two static formatters; initFormats must run before formatDateTime, which
 * otherwise throws NullPointerException.
 */
package com.galvalio.downloader.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Locale;

public class DateTimeFormats {

	private static DateFormat dateFormat;
	private static DateFormat timeFormat;

	public static String formatDateTime(long milliseconds) {
		return dateFormat.format(milliseconds) + " " + timeFormat.format(milliseconds);
	}

	public static void initFormats(Context context) {
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
	}

}
