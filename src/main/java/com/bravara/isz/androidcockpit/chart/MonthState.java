/*
 * Keeps the first day of one calendar month and derives from it the query window, the headline and
 * the x-axis of a monthly chart. from is the moving start, while current holds the month of
 * creation and limits forward steps. Monthly values are the main level, daily ones the detail
 * level, the week level the previous one, and no level lies above.
 */
package com.bravara.isz.androidcockpit.chart;

import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Zustand eines Diagramms in der Aggregationsebene "Ein Monat".
 *
 */
public class MonthState implements State {

	private final String[] months = { "Januar", "Februar", "März", "April",
			"Mai", "Juni", "Juli", "August", "September", "Oktober",
			"November", "Dezember" };
	private Calendar from = GermanCalendar.getNewInstance();
	private Calendar current;

	public MonthState() {
		super();
		from.set(Calendar.DAY_OF_MONTH, 1);
		// Setze Zeit auf 00:00 Uhr
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		current = GermanCalendar.getNewInstance();
		current.setTime(from.getTime());
	}

	@Override
	public Date getFrom() {
		return from.getTime();
	}

	@Override
	public boolean nextDate() {
		// Moves on only while from lies strictly before current: created in May with from on April
		// 1st, one call moves to May 1st and returns true, and the next call returns false.
		if (from.getTimeInMillis() < current.getTimeInMillis()) {
			from.add(Calendar.MONTH, 1);
			return true;
		}
		return false;
	}

	@Override
	public void previousDate() {
		from.add(Calendar.MONTH, -1);
	}

	@Override
	public void setFrom(Date date) {
		// Only the day is forced to 1; the time of day of date is kept.
		from.setTime(date);
		from.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public Date getUntil() {
		Calendar until = GermanCalendar.getNewInstance();
		until.setTime(from.getTime());
		// One month ahead, then one day back: February 1st becomes March 1st, then February's last
		// day, at from's time of day.
		until.add(Calendar.MONTH, 1);
		until.add(Calendar.DATE, -1);
		return until.getTime();
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.M;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getDetailAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.D;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getPreviousAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.W;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getNextAggregationLevel() {
		return null;
	}

	@Override
	public String getHeadline() {
		// Calendar.MONTH counts from 0, so it indexes months directly; 0000 prints the year as
		// four digits without grouping.
		return MessageFormat.format("{0} {1,number,0000}",
				months[from.get(Calendar.MONTH)], from.get(Calendar.YEAR));
	}

	@Override
	public ChartAxis getXAxisProperties(ChartAxis axis) {
		axis.setTitle("Tag");
		axis.setFormat(GermanDateFormat.getNewSimpleDateFormat("dd"));
		axis.getScale().setInterval(Double.valueOf(2),
				ChartAxisScale.IntervalType.Days);
		axis.setValueType(ChartAxis.ValueType.Date);
		axis.getScale().setMargin(1.0);
		return axis;
	}
}
