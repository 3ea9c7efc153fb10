/*
 * Models a one-day chart window for meter data, with the day start kept in from and today's
 * midnight fixed in current when the object is built. Navigation moves from by whole days, and
 * current limits how far forward it can go. The headline, the end of the window and the hourly x
 * axis are all derived from from. The aggregation levels place this day view between hourly detail
 * and a weekly step up, with no level returned below it.
 */
package com.bravara.isz.androidcockpit.chart;

import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayState implements State {

	private Calendar from = GermanCalendar.getNewInstance();
	/**
	 * Midnight of the construction day; nothing here changes it afterward, so it is the forward
	 * limit for nextDate.
	 */
	private Calendar current;

	private static final DateFormat sdf = GermanDateFormat
			.getNewSimpleDateFormat("dd.MM.yyyy");

	public DayState() {
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		current = GermanCalendar.getNewInstance();
		current.setTime(from.getTime());
	}

	@Override
	public boolean nextDate() {
		// Steps forward only while from is still before today, e.g. yesterday 00:00 moves to today
		// 00:00, and a call at today returns false and leaves from unchanged.
		if (from.getTimeInMillis() < current.getTimeInMillis()) {
			from.add(Calendar.DAY_OF_MONTH, +1);
			return true;
		}
		return false;
	}

	@Override
	public void previousDate() {
		// Has no lower bound; adding a calendar day keeps midnight even across clock changes.
		from.add(Calendar.DAY_OF_MONTH, -1);
	}

	@Override
	public Date getFrom() {
		return from.getTime();
	}

	@Override
	public void setFrom(Date from) {
		this.from.setTime(from);
	}

	@Override
	public Date getUntil() {
		Calendar d = GermanCalendar.getNewInstance();
		d.setTime(from.getTime());
		// Ends at the start of the last hourly slot, e.g. 00:00 gives 23:00, matching the hourly
		// detail level; set, not added, so days with a clock change end at 23:00 too.
		d.set(Calendar.HOUR_OF_DAY, 23);
		return d.getTime();
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getNextAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.W;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getPreviousAggregationLevel() {
		return null;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.D;
	}

	@Override
	public MeterDataContract.MeterData.AggregationLevel getDetailAggregationLevel() {
		return MeterDataContract.MeterData.AggregationLevel.H;
	}

	@Override
	public String getHeadline() {
		return sdf.format(from.getTime());
	}

	@Override
	public ChartAxis getXAxisProperties(ChartAxis axis) {
		axis.setTitle("Stunde");
		axis.setFormat(GermanDateFormat.getNewSimpleDateFormat("HH"));
		// Puts a tick label on every second hour, each shown as a two-digit hour.
		axis.getScale().setInterval(
				Double.valueOf(2), ChartAxisScale.IntervalType.Hours);
		axis.setValueType(ChartAxis.ValueType.Date);
		axis.getScale().setMargin(1.0);
		return axis;
	}
}
