/*
 * Keeps the Monday that starts one week and derives from it the query window from Monday to
 * Sunday, the calendar-week headline and a weekday x-axis. from is the moving start, while current
 * holds the week of creation and limits forward steps. Weekly values are the main level, daily
 * values are both the detail and the previous level, and the month level is the next one.
 */
package com.bravara.isz.androidcockpit.chart;

import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Zustand eines Diagramms in der Aggregationsebene "Eine Woche".
 * 
 */
public class WeekState implements State {

	/**
	 * w is the week of the year and YYYY the matching week-based year; the formatter is static and
	 * shared by all instances.
	 */
	private static final DateFormat sdf = GermanDateFormat
			.getNewSimpleDateFormat("w YYYY");

	private Calendar from = GermanCalendar.getNewInstance();
	private Calendar current;

	public WeekState() {
		super();

		// Setze Zeit auf 00:00 Uhr
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);

		// Steps back one day at a time until Monday, at most six steps; a Thursday moves back
		// three days.
		while (from.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			from.add(Calendar.DAY_OF_MONTH, -1);
		}

		current = GermanCalendar.getNewInstance();
		current.setTime(from.getTime());
	}

	@Override
	public Date getFrom() {
		return from.getTime();
	}

	@Override
	public boolean nextDate() {
		// Moves ahead seven days only while from lies before current, so paging forward stops at
		// the week of creation.
		if (from.getTimeInMillis() < current.getTimeInMillis()) {
			from.add(Calendar.DAY_OF_MONTH, 7);
			return true;
		}
		return false;
	}

	@Override
	public void previousDate() {
		from.add(Calendar.DAY_OF_MONTH, -7);
	}

	@Override
	public void setFrom(Date date) {
		from.setTime(date);
		// Aligned to Monday like the constructor, but the time of day of date is kept.
		while (from.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			from.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	@Override
	public Date getUntil() {
		Calendar sunday = GermanCalendar.getNewInstance();
		sunday.setTime(from.getTime());
		// Monday plus six days gives the Sunday of the same week, at from's time of day.
		sunday.add(Calendar.DAY_OF_MONTH, 6);
		return sunday.getTime();
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.W;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getDetailAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.D;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getNextAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.M;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getPreviousAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.D;
	}

	@Override
	public String getHeadline() {
		// The headline is KW followed by the week number and the year the week belongs to (YYYY).
		return MessageFormat.format("KW{0}", sdf.format(from.getTime()));
	}

	@Override
	public ChartAxis getXAxisProperties(ChartAxis axis) {
		axis.setTitle("Wochentag");
		axis.setFormat(GermanDateFormat.getNewSimpleDateFormat("EE"));
		axis.getScale().setInterval(Double.valueOf(1),
				ChartAxisScale.IntervalType.Days);
		axis.setValueType(ChartAxis.ValueType.Date);
		axis.getScale().setMargin(1.0);
		return axis;
	}

	
}
