/*
 * Checks the day, week and month states on their own: period bounds, headlines and paging limits.
 * at builds times in the app's German calendar with a 1-based month and minutes set to zero, so
 * they can be compared exactly with getFrom and getUntil. pagesUpToNow runs the same
 * back-and-forward sequence on fresh states, which must start at the current period.
 */
package com.bravara.isz.androidcockpit.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravara.isz.androidcockpit.util.GermanCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** The day, week and month states the charts page with. */
@RunWith(RobolectricTestRunner.class)
public class StateTest {

    private static Date at(int year, int month, int day, int hour) {
        Calendar c = GermanCalendar.getNewInstance();
        // clear() also resets the seconds and milliseconds that set() would otherwise keep from
        // the current time, which would break exact Date equality.
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTime();
    }

    /** Paging goes back freely and forward only up to the present period. */
    private static void pagesUpToNow(State s) {
        // A fresh state starts at the current period, so nextDate refuses to move, and two steps
        // back followed by two forward must land exactly on that start again.
        Date now = s.getFrom();
        assertFalse(s.nextDate());
        s.previousDate();
        s.previousDate();
        assertTrue(s.getFrom().before(now));
        assertTrue(s.nextDate());
        assertTrue(s.nextDate());
        assertEquals(now, s.getFrom());
        assertFalse(s.nextDate());
        assertEquals(now, s.getFrom());
    }

    @Test
    public void periodsAndPaging() {
        DayState day = new DayState();
        Calendar midnight = GermanCalendar.getNewInstance();
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Compared in whole seconds because the midnight calendar keeps the current milliseconds.
        assertEquals(midnight.getTimeInMillis() / 1000, day.getFrom().getTime() / 1000);
        pagesUpToNow(day);
        pagesUpToNow(new WeekState());
        pagesUpToNow(new MonthState());

        // the day's last hourly slot, also on a day the clocks change
        day.setFrom(at(2026, 12, 14, 0));
        assertEquals(at(2026, 12, 14, 23), day.getUntil());
        assertEquals("14.12.2026", day.getHeadline());
        // 25 Oct 2026 is the last Sunday of October, when the clocks go back and the day has 25
        // hours, yet the last slot is still 23:00.
        day.setFrom(at(2026, 10, 25, 0));
        assertEquals(at(2026, 10, 25, 23), day.getUntil());

        // weeks start on Monday; the headline carries the ISO week and its year
        WeekState week = new WeekState();
        // 31 Dec 2026 is a Thursday, so its week runs from Monday 28 Dec to Sunday 3 Jan 2027.
        // 2026 starts on a Thursday and therefore has ISO week 53.
        week.setFrom(at(2026, 12, 31, 0));
        assertEquals(at(2026, 12, 28, 0), week.getFrom());
        assertEquals(at(2027, 1, 3, 0), week.getUntil());
        assertEquals("KW53 2026", week.getHeadline());
        // Wednesday 31 Dec 2025 lies in the week whose Thursday is 1 Jan 2026, so the headline
        // uses the week's year, 2026, and not the date's year.
        week.setFrom(at(2025, 12, 31, 0));
        assertEquals("KW1 2026", week.getHeadline());

        MonthState month = new MonthState();
        // 2028 is a leap year, so the month's until is midnight at the start of 29 Feb.
        month.setFrom(at(2028, 2, 15, 0));
        assertEquals(at(2028, 2, 1, 0), month.getFrom());
        assertEquals(at(2028, 2, 29, 0), month.getUntil());
        assertEquals("Februar 2028", month.getHeadline());
    }
}
