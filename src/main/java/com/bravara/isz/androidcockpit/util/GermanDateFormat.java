/*
 * Creates date formats that use the app's locale and read and write times in Europe/Berlin,
 * whatever the device settings are.
 */
package com.bravara.isz.androidcockpit.util;

import com.bravara.isz.androidcockpit.core.IszApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GermanDateFormat {

	/**
	 * A new instance per call means no SimpleDateFormat is shared, since that class is not
	 * thread-safe.
	 */
	public static DateFormat getNewSimpleDateFormat(final String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, 
				IszApplication.getIszLocale());
		TimeZone timeZone = TimeZone.getTimeZone("Europe/Berlin");
		format.setTimeZone(timeZone);
		return format;
	}
}
