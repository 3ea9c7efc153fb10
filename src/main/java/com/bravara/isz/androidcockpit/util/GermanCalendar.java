/*
 * Builds calendars fixed to the Europe/Berlin time zone, so their fields follow German local time
 * whatever the device zone is.
 */
package com.bravara.isz.androidcockpit.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GermanCalendar {

	private static final String EUROPE_BERLIN = "Europe/Berlin";

	public static Calendar getNewInstance() {
		TimeZone timeZone = TimeZone.getTimeZone(EUROPE_BERLIN);
		// Each call returns a new Calendar set to the current moment.
		Calendar calendar = GregorianCalendar.getInstance(timeZone);
		return calendar;
	}

}
