/*
 * Shows a period of meter data as a chart and lets the user page through time and change the
 * aggregation level by touch. The view flips between two inflated pages: the visible one holds the
 * current chart, the other is kept empty with a loading overlay. A vertical drag moves both pages,
 * and releasing far enough shows the neighbouring period. A horizontal fling or a pinch switches
 * between day, week and month states, and a long press opens a jump-to-date picker or starts other
 * activities. The hosting activity must call initChartView first; every change then asks it, when
 * it is a RefreshableActivity, to reload, and the loaded series come back through setChartData.
 */
package com.bravara.isz.androidcockpit.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;
import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.RefreshableActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData.AggregationLevel;
import com.bravara.isz.androidcockpit.util.GermanCalendar;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Anzeigekomponente für ein EnBW Chart.
 */
public class EnBWChartView extends ViewFlipper {
	private static final String LOG_TAG = EnBWChartView.class.getSimpleName();
	/**
	 * Read once when the class loads, so changing the log level later has no effect on this view.
	 */
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	private static final boolean LOGV = Log.isLoggable(LOG_TAG, Log.VERBOSE);

	/** {@link Activity#getIntent()} keys */
	// Wert ist ein long
	public static final String INTENT_EXTRA_START_DATUM = "StartDatum";
	// Wert ist ein String (Name des AggregationLevel)
	public static final String INTENT_EXTRA_AGGREGATION_LEVEL = "AggregationLevel";

	// Swipe-Voraussetzungen
	private double SWIPE_MIN_DISTANCE_X;
	/**
	 * Set in the constructor from the display size; used both by the release check in the touch
	 * listener and by the fling detector.
	 */
	private double SWIPE_MIN_DISTANCE_Y;

	// Fling-Voraussetzungen:
	private static final int SWIPE_THRESHOLD_VELOCITY_X = 1200;
	/**
	 * Compared with the fling velocities from GestureDetector, which are in pixels per second.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY_Y = 1700;

	/** Mögliche Touch-Modi */
	private enum TouchMode {
		/**
		 * PUSHED is a finger down that has moved at most 10 pixels on each axis; only in this mode
		 * does a long click open the dialog.
		 */
		NONE, PUSHED, DRAG, ZOOM
	}

	// states
	private final State dayState = new DayState();
	private final State weekState = new WeekState();
	private final State monthState = new MonthState();

	/**
	 * Starts on the day level, so an initial switch to D finds no change and does nothing.
	 */
	private State state = dayState;
	private TouchMode mode;

	/**
	 * Default chart layout, replaced by the resource passed to initChartView.
	 */
	private int chartXmlResource = R.xml.chart_stackcolumn;
	/**
	 * Distance between the first two fingers when the second one touched down, the reference for
	 * pinch direction.
	 */
	private float startZoomDistance;
	/**
	 * Limits a pinch to a single level change until a new second finger starts another pinch.
	 */
	private boolean zoomed;
	private float touchYValue;
	private float touchXValue;

	/** Wir benötigen die Activity um u.A. ein Refresh der Daten der Activity zu veranlassen. */
	private Activity mCallingActivity;

	/** Beschriftung der Y-Achse */
	private String yLabel;

	/** Dialog Items für longPress-Event **/
	private static HashMap<String, Class<? extends Activity>> mDialogItemMap = null;

	/** Interval-Buttons */
	private Button intervalDay;
	private Button intervalWeek;
	private Button intervalMonth;

	/** Gestureerkennung für Fling Event */
	private GestureDetector gestureDetector;

	/**
	 * The swipe thresholds are fractions of the screen, so they scale with the device.
	 */
	public EnBWChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// For example a 1080 by 1920 display gives 291.6 pixels horizontally and 432 pixels
		// vertically.
		SWIPE_MIN_DISTANCE_X = display.getWidth() * 0.27;
		SWIPE_MIN_DISTANCE_Y = display.getHeight() * 0.225;
	}

	/**
	 * Setzt die Menuitems, sowie eventuelle Activity-Intents welche diese Starten
	 * 
	 * @param values
	 *            HashMap der Dialog Items
	 */

	public void initLongClickDialogItems(HashMap<String, Class<? extends Activity>> values) {
		// The map is static, so it is shared by all instances; initChartView resets it to null, so
		// this must be called after initChartView.
		mDialogItemMap = values;
	}

	/**
	 * Initialisiert die Comonenten mit Controllerdaten.
	 */
	public void initChartData() {
		// Affects only the visible page: the loading overlay stays until setChartData hides it.
		getCurrentView().findViewById(R.id.chartOverlayLoading).setVisibility(VISIBLE);
		getCurrentView().findViewById(R.id.chartOverlayNoData).setVisibility(INVISIBLE);
		TextView headline = (TextView) getCurrentView().findViewById(R.id.chartHeadline);
		headline.setText(state.getHeadline());
	}

	/**
	 * Initialisiert den View im Layout der aufrufenden Activity, wobei ein alternatives Chart-XML übergeben werden kann.
	 * 
	 * @param activity
	 *            Referenz auf Activity für Transport einiger Ressourcenaufrufe
	 * @param chartXmlResId
	 *            Verweis auf ein alternatives XML.
	 * @param yLabelText
	 *            Beschriftung für Y-Achse
	 * 
	 */
	public void initChartView(Activity activity, int chartXmlResId, String yLabelText) {
		mCallingActivity = activity;
		// Clears dialog items from any earlier setup; long-press then offers only the date picker
		// until initLongClickDialogItems is called.
		mDialogItemMap = null;
		chartXmlResource = chartXmlResId;
		yLabel = yLabelText;
		// The touch listener must get events before the view's own handling so that drag, pinch
		// and fling are recognised.
		setOnTouchListener(mTouchListener);

		setOnLongClickListener(mLongClickListener);

		gestureDetector = new GestureDetector(new GestureListener());

		// Two identical pages are inflated; the flipper alternates between them when paging
		// through time.
		View childView = mCallingActivity.getLayoutInflater().inflate(R.layout.chart_list_item, null);
		addView(childView, 0);

		childView = mCallingActivity.getLayoutInflater().inflate(R.layout.chart_list_item, null);
		addView(childView, 1);

		// Page 0 is visible first, page 1 is the hidden neighbour.
		setDisplayedChild(0);

		// The day button is marked active here because handleIntervalChange(D) below changes
		// nothing while the initial state is already the day state.
		intervalDay = (Button) mCallingActivity.findViewById(R.id.chartLevelDay);
		intervalDay.setBackgroundResource(R.drawable.chart_interval_button_active_selector);
		intervalDay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The level is read before the change, so reloading happens only when the tapped
				// button differs from the active level; tapping the active button does nothing.
				AggregationLevel currentLevel = state.getAggregationLevel();
				handleIntervalChange(AggregationLevel.D);
				handleRefreshData(currentLevel != AggregationLevel.D);
			}
		});

		intervalWeek = (Button) mCallingActivity.findViewById(R.id.chartLevelWeek);
		intervalWeek.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AggregationLevel currentLevel = state.getAggregationLevel();
				handleIntervalChange(AggregationLevel.W);
				handleRefreshData(currentLevel != AggregationLevel.W);
			}
		});

		intervalMonth = (Button) mCallingActivity.findViewById(R.id.chartLevelMonth);
		intervalMonth.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AggregationLevel currentLevel = state.getAggregationLevel();
				handleIntervalChange(AggregationLevel.M);
				handleRefreshData(currentLevel != AggregationLevel.M);
			}
		});

		// Any extras are taken as coming from the long-click dialog, which writes both the start
		// date and the level name.
		Intent intent = mCallingActivity.getIntent();
		if (intent.getExtras() != null) {
			Date startDatum = new Date(intent.getLongExtra(INTENT_EXTRA_START_DATUM, 0));
			AggregationLevel aggregationLevel = AggregationLevel.valueOf(intent.getStringExtra(INTENT_EXTRA_AGGREGATION_LEVEL));
			if (LOGD) Log.d(LOG_TAG, "IntentValues: " + startDatum + "; " + aggregationLevel);
			// The level is switched before setFrom so the date goes into the newly selected state
			// object.
			handleIntervalChange(aggregationLevel);
			state.setFrom(startDatum);
		}
		else {
			handleIntervalChange(AggregationLevel.D);
		}

		// Needed even when no level change happened, since handleIntervalChange only builds the
		// engines on an actual change.
		initChartEngine();
	}

	/**
	 * Daten aus dem DataGrid setzen.
	 * 
	 * @param data
	 *            Liste mit Wertepaaren der DataGrid-Daten, deren ValueType dem entspricht, welche im XML für den neuen ChartEngine definiert sind.
	 */
	public void setChartData(ChartSeries[] data) {
		// Data always goes to the visible page; the hidden one is cleared afterwards.
		ChartView chartView = (ChartView) getCurrentView().findViewById(R.id.chartView);

		// Series are matched by index to those defined in the chart XML; an existing series keeps
		// its object and only has its points replaced.
		for (int i = 0; i < data.length; i++) { // Serien durchlaufen
			if (chartView.getSeries().get(i) != null) { // wenn Serie mit gleichem Index existiert
				ChartSeries cs = chartView.getSeries().get(i);
				cs.getPoints().clear();
				for (ChartPoint cp : data[i].getPoints()) { // Datenpunkte durchlaufen
					cs.getPoints().add(cp);
				}
			} else { // Serie existiert nicht
				// A series missing from the XML is appended unchanged.
				if (LOGD) Log.w(LOG_TAG, MessageFormat.format("ChartSeries <{0}> ist nicht im XML definiert; wird hinzugef\u00fcgt", i));
				chartView.getSeries().add(data[i]);
			}
		}

		// Hides both overlays, so the no-data overlay is never shown by this method even for an
		// empty data array.
		getCurrentView().findViewById(R.id.chartOverlayLoading).setVisibility(INVISIBLE);
		getCurrentView().findViewById(R.id.chartOverlayNoData).setVisibility(INVISIBLE);

		// Prepares the other page so a following swipe first shows a loading state instead of
		// stale points.
		resetInvisibleChild();
	}

	/** Setzt die nicht sichtbare View für den nächsten Bildwechsel zurück */
	public void resetInvisibleChild() {
		// With exactly two children, the hidden page is whichever index the current one is not.
		View invisibleChild = getChildAt(indexOfChild(getCurrentView()) == 0 ? 1 : 0);

		invisibleChild.findViewById(R.id.chartOverlayNoData).setVisibility(INVISIBLE);
		invisibleChild.findViewById(R.id.chartOverlayLoading).setVisibility(VISIBLE);
		((TextView) invisibleChild.findViewById(R.id.chartHeadline)).setText("");

		ChartView chartView = (ChartView) invisibleChild.findViewById(R.id.chartView);

		for (ChartSeries cs : chartView.getSeries()) {
			cs.getPoints().clear();
		}
	}

	/**
	 * Wechselt zum nächsten AggregationLevel
	 */
	private void gotoNextInterval() {
		// A null next level means there is no further level, and nothing happens.
		if (state.getNextAggregationLevel() != null) {
			handleIntervalChange(state.getNextAggregationLevel());
			handleRefreshData(true);
		}
	}

	/**
	 * Wechselt zum vorigen AggregationLevel
	 */
	private void gotoPreviousInterval() {
		// Same as gotoNextInterval, toward the previous level.
		if (state.getPreviousAggregationLevel() != null) {
			handleIntervalChange(state.getPreviousAggregationLevel());
			handleRefreshData(true);
		}
	}

	/**
	 * Routine um die Interval-Buttons und den AggregationLevel zu verändern und die ChartEngine passend neu aufzubauen.
	 * 
	 * @param level
	 *            neuer AggregationLevel
	 */
	private void handleIntervalChange(AggregationLevel level) {
		// Nothing is reset when the level stays the same, so existing chart engines and points are
		// kept.
		if (state.getAggregationLevel() != level) {
			intervalDay.setBackgroundResource(R.drawable.chart_interval_button_selector);
			intervalWeek.setBackgroundResource(R.drawable.chart_interval_button_selector);
			intervalMonth.setBackgroundResource(R.drawable.chart_interval_button_selector);

			// Each case resets all three backgrounds, then marks only the chosen button active and
			// selects the matching state.
			switch (level) {
			case D:
				intervalDay.setBackgroundResource(R.drawable.chart_interval_button_active_selector);
				state = dayState;
				break;

			case W:
				intervalWeek.setBackgroundResource(R.drawable.chart_interval_button_active_selector);
				state = weekState;
				break;

			case M:
				intervalMonth.setBackgroundResource(R.drawable.chart_interval_button_active_selector);
				state = monthState;
				break;

			// Any other level falls back to the day state.
			default:
				intervalDay.setBackgroundResource(R.drawable.chart_interval_button_active_selector);
				state = dayState;
				break;
			}
			// Both pages get new engines with axes set for the new level; their earlier points are
			// dropped until data is reloaded.
			initChartEngine();
		}
	}

	/**
	 * Schnell Hilfsfunktion für ein Refresh der Activity Daten
	 * 
	 * @param trigger
	 *            TRUE = Daten werden nachgeladen
	 */

	private void handleRefreshData(boolean trigger) {
		// False means no reload; true asks the activity to reload only when it implements
		// RefreshableActivity.
		if (trigger) {
			if (mCallingActivity instanceof RefreshableActivity) {
				((RefreshableActivity) mCallingActivity).refreshData(false);
			}
			else if (LOGD) Log.e(LOG_TAG, "Aufrufende Activity ist nicht vom Typ RefreshableActivity");
		}
	}

	/**
	 * Berechnet den Abstand zwischen zwei Touch-Punkten. Dies ist die Grundlage für die Feststellung der Abstandsänderung beim Zoom.
	 */
	@SuppressWarnings("deprecation")
	private float getSpacing(MotionEvent event) {
		// Uses pointers 0 and 1, so it is called only while at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * ChartEngine initialisieren
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void initChartEngine() {
		// Aktuelle Anzeige
		ChartView chartView = (ChartView) getCurrentView().findViewById(R.id.chartView);
		// A fresh engine from the XML replaces the chart, so series and points start as defined in
		// the XML.
		chartView.setChart(new ChartEngine(IszApplication.getIszResources(), chartXmlResource));

		ChartArea chartArea = chartView.getAreas().get(0);
		ChartAxis axis = chartArea.getDefaultXAxis();
		// The state fills in the x-axis settings for its level.
		state.getXAxisProperties(axis);
		axis = chartView.getAreas().get(0).getDefaultYAxis();
		axis.setTitle(yLabel);

		// View zum hinterlegen vorheriger/nächster Perioden
		ChartView chartView2 = (ChartView) getChildAt(indexOfChild(getCurrentView()) == 0 ? 1 : 0).findViewById(R.id.chartView);
		// The hidden page gets the same setup so it is ready when shown after a swipe.
		chartView2.setChart(new ChartEngine(IszApplication.getIszResources(), chartXmlResource));

		chartArea = chartView2.getAreas().get(0);
		axis = chartArea.getDefaultXAxis();
		state.getXAxisProperties(axis);
		axis = chartView2.getAreas().get(0).getDefaultYAxis();
		axis.setTitle(yLabel);
	}

	/**
	 * Verschiebt den Chart im AggregationLevel Tag/Woche/Monat um zum jeweils nächsten zeitlich benachbarten Chart und initiiert ein Füllen der DataSets
	 * der beiden Views.
	 * 
	 * @param nextNotPrevious
	 *            true: Richtung Zukunft; false: Richtung Vergangenheit
	 */
	private void switchToNextChart(final boolean nextNotPrevious) {
		// Stays true for backward moves, since previousDate gives no result; only a forward move
		// can be refused.
		boolean change = true;
		int old = indexOfChild(getCurrentView());
		if (nextNotPrevious)
			change = state.nextDate();
		else
			state.previousDate();
		if (change) {
			int index = old == 0 ? 1 : 0;
			View v = getChildAt(index);
			// Resets the drag offset so the newly shown page sits at the top.
			v.layout(v.getLeft(), 0, v.getRight(), v.getBottom());
			setDisplayedChild(index);

			if (mCallingActivity instanceof RefreshableActivity) {
				((RefreshableActivity) mCallingActivity).refreshData(false);
			}
			else if (LOGD) Log.e(LOG_TAG, "Aufrufende Activity ist nicht vom Typ RefreshableActivity");
		}
		else {
			// A refused forward move, such as one past the present, shows a message and snaps the
			// chart back.
			Toast.makeText(mCallingActivity, R.string.chart_no_future_data, Toast.LENGTH_SHORT).show();
			scrollChartBack();
		}
	}

	/** Verschiebung zurück */
	private void scrollChartBack() {
		// Puts the current page back at top 0 after an incomplete drag and hides the neighbour.
		View v = getCurrentView();
		v.layout(v.getLeft(), 0, v.getRight(), v.getBottom());
		View invisibleView = getChildAt(indexOfChild(v) == 0 ? 1 : 0);
		invisibleView.setVisibility(INVISIBLE);
	}

	/**
	 * Touch-Listener für EnBW Chart-Komponente.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		// Every event first hides the neighbour page; only a drag move shows it again.
		public boolean onTouch(View v, MotionEvent event) {
			View currentChild = getCurrentView();
			View invisibleChild = getChildAt(indexOfChild(currentChild) == 0 ? 1 : 0);
			invisibleChild.setVisibility(INVISIBLE);

			float yValue = event.getY();

			// Wenn der GestureDetector ein Fling erkennt, ist keine weitere Auswertung nötig
			if (gestureDetector.onTouchEvent(event)) {
				// A recognised fling has already switched chart or level, so the event is consumed
				// here.
				if (LOGD) Log.d(LOG_TAG, "Using GestureDetector");
				return true;
			}

			boolean consume = false;
			// The mask removes the pointer index, so second-finger events map to the POINTER
			// cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Touch-down is not consumed, so the view's own handling still runs and can detect a
			// long click.
			case MotionEvent.ACTION_DOWN:
				touchYValue = event.getY();
				touchXValue = event.getX();
				mode = TouchMode.PUSHED;

				if (LOGD) Log.d(LOG_TAG, "DisplayedChild: " + indexOfChild(currentChild) + "; ChildCount: " + getChildCount());
				consume = false;
				break;
			// On release, the vertical distance from touch-down decides: beyond
			// SWIPE_MIN_DISTANCE_Y the chart changes, otherwise it springs back; with no vertical
			// movement neither branch runs.
			case MotionEvent.ACTION_UP:
				consume = true;
				mode = TouchMode.NONE;

				// Vertikales Wischen wechselt zum zeitlich benachbarten Chart
				if (touchYValue < yValue) {
					if (yValue - touchYValue > SWIPE_MIN_DISTANCE_Y) {
						switchToNextChart(false);
					}
					else {
						scrollChartBack();
					}
				}
				// Finger moved up past the threshold moves toward the future.
				if (touchYValue > yValue) {
					if ((touchYValue - yValue) > SWIPE_MIN_DISTANCE_Y) {
						switchToNextChart(true);
					}
					else {
						scrollChartBack();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Zoom mode starts only when the fingers are more than 10 pixels apart.
				startZoomDistance = getSpacing(event);
				if (startZoomDistance > 10f) {
					mode = TouchMode.ZOOM;
					zoomed = false;
					if (LOGD) Log.d(LOG_TAG, "mode=ZOOM");
				}
				consume = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one finger ends zoom mode, so later moves with one finger are not read
				// as a pinch.
				mode = TouchMode.NONE;
				consume = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == TouchMode.ZOOM) {
					consume = true;
					float newDist = getSpacing(event);
					if (LOGV) Log.v(LOG_TAG, "newDist=" + newDist);
					// Spreading wins when the new distance exceeds 200 and the start distance:
					// from 150 to 250 moves to the next level once per pinch.
					if (newDist > 200f && startZoomDistance < newDist) {
						if (!zoomed) {
							gotoNextInterval();
							zoomed = true;
						}
					}
					// Pinching inward below 200 and below the start distance, such as from 300 to
					// 180, moves to the previous level.
					if (newDist < 200f && startZoomDistance > newDist) {
						if (!zoomed) {
							gotoPreviousInterval();
							zoomed = true;
						}
					}
				}
				else {
					float offsetY = event.getY() - touchYValue;
					float offsetX = event.getX() - touchXValue;
					mode = TouchMode.DRAG;
					// Movement within 10 pixels on both axes keeps PUSHED, so a slightly shaking
					// finger can still trigger the long-click dialog.
					if (offsetY < 10 && offsetY > -10 && offsetX < 10 && offsetX > -10) {
						mode = TouchMode.PUSHED;
					}
					// The page follows the vertical finger offset; its bottom is kept as it was.
					int top = (int) (event.getY() - touchYValue);
					currentChild.layout(currentChild.getLeft(), top, currentChild.getRight(), currentChild.getBottom());

					// The neighbour sits directly above or below: with a bottom of 800, dragging
					// down 100 places it at top -700, dragging up 100 places it at top 700.
					int invisibleTop = top;
					if (currentChild.getTop() > 0)
						invisibleTop -= currentChild.getBottom();
					else
						invisibleTop += currentChild.getBottom();

					invisibleChild.layout(currentChild.getLeft(), invisibleTop, currentChild.getRight(), currentChild.getBottom());
					invisibleChild.setVisibility(VISIBLE);
					consume = true;
				}
				break;
			}
			return consume;
		}
	};

	/**
	 * Gestureklasse zum Erkennen von Fling-Gesten.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Shadows the outer tag so fling messages log under their own tag.
		 */
		private static final String LOG_TAG = "GestureListener"; //$NON-NLS-1$

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Vertical flings are checked first: an upward fling moves forward in time, a downward
			// fling moves back.
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE_Y && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY_Y) {
				switchToNextChart(true);
				return true;
			}
			if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE_Y && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY_Y) {
				switchToNextChart(false);
				return true;
			}
			// A leftward horizontal fling goes to the next level, a rightward one to the previous
			// level.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE_X && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY_X) {
				Log.d(LOG_TAG, "Per Fling zum n\u00e4chsten Level"); //$NON-NLS-1$
				gotoNextInterval();
				return true;
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE_X && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY_X) {
				Log.d(LOG_TAG, "Per Fling zum vorigen Level"); //$NON-NLS-1$
				gotoPreviousInterval();
				return true;
			}
			// Returning false lets the touch listener go on with its own handling of the event.
			return false;
		}
	}

	/**
	 * LongClick-Listener für EnBW Chart-Komponente.
	 */
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Acts only when the finger has not moved beyond the PUSHED tolerance, but always
			// consumes the long click.
			if (mode == TouchMode.PUSHED) {

				// Baut das AlertDialog Interface auf

				final CharSequence[] listString = new CharSequence[1 + (mDialogItemMap == null ? 0 : mDialogItemMap.size())];

				// Entry 0 always opens the date picker; configured items follow from index 1.
				listString[0] = getResources().getString(R.string.chart_goto_dialog_datum);

				// Keys are taken in HashMap iteration order, which is not defined, so item order
				// may differ from insertion order.
				if (mDialogItemMap != null) {
					Iterator<String> keys = mDialogItemMap.keySet().iterator();
					int index = 1;
					while (keys.hasNext()) {
						listString[index++] = keys.next();
					}
				}

				// Cancelable, with a neutral cancel button that only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(R.string.chart_goto_dialog_headline);
				builder.setCancelable(true);
				builder.setNeutralButton(R.string.button_cancel, null);

				builder.setItems(listString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the date entry; any other index looks up its activity class
						// by the displayed key.
						if (which == 0) {
							final Calendar c = GermanCalendar.getNewInstance();
							c.setTime(state.getFrom());
							// The picker starts at the current state's start date; Calendar months
							// are zero-based, as the picker expects.
							DatePickerDialog dateDialog = new DatePickerDialog(getContext(), mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
									c.get(Calendar.DAY_OF_MONTH));
							dateDialog.setCancelable(true);
							// Passing the dialog itself as listener lets it report the chosen date
							// to mDateSetListener on OK.
							dateDialog.setButton(DialogInterface.BUTTON_POSITIVE,
									getResources().getString(R.string.chart_date_dialog_button_ok), dateDialog);
							dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), (Message) null);
							dateDialog.setTitle(R.string.chart_date_dialog_headline);
							dateDialog.show();
						}
						else {
							// The started activity gets the current start date and level name,
							// which its own initChartView reads back.
							Intent intent = new Intent(getContext(), mDialogItemMap.get(listString[which]));
							intent.putExtra(INTENT_EXTRA_START_DATUM, state.getFrom().getTime());
							intent.putExtra(INTENT_EXTRA_AGGREGATION_LEVEL, state.getAggregationLevel().name());
							getContext().startActivity(intent);
						}
					}
				});

				builder.create();
				builder.show();
			}
			return true;
		}
	};

	/**
	 * Listener für Datumsauswahl des DatePicker Dialogfenster
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {

			// The chosen date is cleared to midnight and compared with the current moment, so any
			// date up to and including today is accepted.
			final Calendar today = GermanCalendar.getNewInstance();
			final Calendar dateEntered = GermanCalendar.getNewInstance();
			dateEntered.clear();
			dateEntered.set(year, month, day);

			if (!dateEntered.after(today)) {

				if (LOGD) Log.d(LOG_TAG, MessageFormat.format("Spring zu Datum <{0,date,dd.MM.yyyy}>", dateEntered.getTime()));
				// The new start date goes into the current state, and both pages get new engines
				// before reloading.
				state.setFrom(dateEntered.getTime());
				initChartEngine();

				if (mCallingActivity instanceof RefreshableActivity) {
					((RefreshableActivity) mCallingActivity).refreshData(false);
				}
				else if (LOGD) Log.e(LOG_TAG, "Aufrufende Activity ist nicht vom Typ RefreshabelActivity");

			}
			else {
				// A future date changes nothing and only shows a message.
				Toast.makeText(mCallingActivity, R.string.chart_no_future_data, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Liefert den aktuellen State
	 * 
	 * @return the actual state
	 */
	public State getState() {
		// Returns the live state object, so any changes to it act on this view directly.
		return state;
	}
}
