package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.IInvalidateListener;

import java.util.List;

/**
 * View that displays Chart element.
 */
public class ChartView extends View {

	// panning flags, built from ChartGestureListener flags
	/** disable panning action. */
	public static final int PANNING_NONE = ChartGestureListener.NONE_FLAG;

	/** enable/disable vertical panning action. */
	public static final int PANNING_VERTICAL = (ChartGestureListener.VERTICAL_PANNING_FLAG | ChartGestureListener.ANIMATED_PANNING_FLAG);

	/** enable/disable horizontal panning action. */
	public static final int PANNING_HORIZONTAL = (ChartGestureListener.HORIZONTAL_PANNING_FLAG | ChartGestureListener.ANIMATED_PANNING_FLAG);

	/** full panning mode on. */
	public static final int PANNING_BOTH = (PANNING_VERTICAL | PANNING_HORIZONTAL);

	// -------------------------------------------------------------------------------------------------------
	/**
	 * gesture detector.
	 */
	private GestureDetector m_gestureDetector;

	/**
	 * gesture listener reference.
	 */
	private ChartGestureListener m_gestureListener;
	private ChartEngine m_chart = null;
	/**
	 * One listener instance is kept so the same object can be removed that was added. It turns
	 * engine invalidation into a view redraw.
	 */
	private final IInvalidateListener m_invalidateListener = new IInvalidateListener() {
		@Override
		public void onInvalidate() {
			invalidate();
		}
	};

	/**
	 * Constructor. Loads the chart from the "chart" attribute or the given layout, else creates an empty one.
	 */
	private ChartView(final Context context, final AttributeSet attrs, final int defStyle,
		final int layout) {
		super(context, attrs, defStyle);

		// A "chart" attribute with no namespace overrides the layout argument. -1 means no
		// resource.
		int xmlId = layout;

		if (attrs != null) {
			xmlId = attrs.getAttributeResourceValue(null, "chart", xmlId);
		}

		// Without a resource the view gets an empty engine, so m_chart is never null once
		// construction ends.
		if (xmlId != -1) {
			setChart(xmlId);
		} else {
			setChart(new ChartEngine());
		}
	}

	/**
	 * Constructor.
	 *
	 * @param context source context.
	 */
	public ChartView(final Context context) {
		this(context, null);
	}

	/**
	 * Constructor.
	 *
	 * @param context source context.
	 * @param layout to inflate.
	 */
	public ChartView(final Context context,
		final int layout) {
		this(context, null, -1, layout);
	}

	/**
	 * Constructor.
	 *
	 * @param context source context.
	 * @param attrs incoming attributes from layout.
	 */
	public ChartView(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * Constructor.
	 *
	 * @param context source context.
	 * @param attrs incoming attributes from layout.
	 * @param defStyle default style.
	 */
	public ChartView(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs, defStyle, -1);
	}

	/**
	 * Set new flags for Axes panning.
	 *
	 * @param flags panning flags.
	 * @see ChartView#PANNING_VERTICAL
	 * @see ChartView#PANNING_HORIZONTAL
	 */
	public void setPanning(final int flags) {
		// create gesture listener on-demand
		if (null == m_gestureDetector) {
			m_gestureListener = new ChartGestureListener(this);
			m_gestureDetector = new GestureDetector(getContext(), m_gestureListener);
			// With long press on, the detector stops sending scroll events after a hold, so a slow
			// drag would stop panning.
			m_gestureDetector.setIsLongpressEnabled(false);
		}

		// PANNING_VERTICAL and PANNING_HORIZONTAL both carry the animated bit, so enabling either
		// one also enables fling.
		m_gestureListener.setFlags(flags);
	}

	/**
	 * Get current chart.
	 *
	 * @return current chart or NULL.
	 */
	public ChartEngine getChart() {
		return m_chart;
	}

	/**
	 * Set chart for current view.
	 *
	 * @param chart chart engine.
	 */
	public void setChart(final ChartEngine chart) {
		// A null chart is rejected, which keeps m_chart non-null after construction.
		if (null == chart) {
			throw new NullPointerException("chart");
		}

		// Setting the same engine again does nothing, which avoids registering the listener twice.
		if (m_chart != chart) {
			if (null != m_chart) {
				m_chart.removeInvalidateListener(m_invalidateListener);
			}

			m_chart = chart;

			if (null != m_chart) {
				m_chart.addInvalidateListener(m_invalidateListener);
			}

			// request light layout
			requestLayout();
		}
	}

	/**
	 * Set chart for current view.
	 *
	 * @param layout chart layout ID.
	 */
	public void setChart(final int layout) {
		final Resources resources = getResources();
		// Resources.getXml throws for an unknown id.
		final XmlResourceParser xml = resources.getXml(layout);

		try {
			setChart(new ChartEngine(resources, xml));
		} finally {
			xml.close();
		}
	}

	/**
	 * Get current palette.
	 *
	 * @return palette.
	 */
	public ChartPalette getPalette() {
		return m_chart != null ? m_chart.getPalette() : null;
	}

	/**
	 * Set Palette.
	 *
	 * @param value palette for chart.
	 */
	public void setPalette(final ChartPalette value) {
		if (m_chart != null) {
			m_chart.setPalette(value);
		}
	}

	/**
	 * Enable/Disable hit testing functionality.
	 *
	 * @param value TRUE if testing is enabled.
	 */
	public void setHitTestEnabled(final boolean value) {
		if (m_chart != null) {
			m_chart.setHitTestEnabled(value);
		}
	}

	/**
	 * Is Hit-Test enabled?
	 *
	 * @return true if hit test is enabled.
	 */
	public boolean isHitTestEnabled() {
		if (m_chart != null) {
			return m_chart.isHitTestEnabled();
		}

		return false;
	}

	/**
	 * Get collection that holds objects under coordinates.
	 *
	 * @param x x value in pixels.
	 * @param y y value in pixels.
	 * @return collection of objects.
	 */
	public List<Object> hitTest(final int x, final int y) {
		if (m_chart != null) {
			return m_chart.hitTest(x, y);
		}

		return null;
	}

	/**
	 * Add new Area to canvas.
	 *
	 * @return newly created area instance.
	 */
	public ChartArea addArea() {
		if (m_chart != null) {
			final ChartArea result = new ChartArea();

			m_chart.getAreas().add(result);
			return result;
		}

		return null;
	}

	/**
	 * Get collection of areas.
	 *
	 * @return collection of areas.
	 */
	public ChartCollection<ChartArea> getAreas() {
		return m_chart != null ? m_chart.getAreas() : null;
	}

	/**
	 * Get collection of series.
	 *
	 * @return collection of series.
	 */
	public ChartNamedCollection<ChartSeries> getSeries() {
		return m_chart != null ? m_chart.getSeries() : null;
	}

	/**
	 * Get list of legends.
	 *
	 * @return list of legends.
	 */
	public ChartCollection<ChartLegend> getLegends() {
		return m_chart != null ? m_chart.getLegends() : null;
	}

	/**
	 * Get list of titles.
	 *
	 * @return list of titles..
	 */
	public ChartCollection<ChartTitle> getTitles() {
		return m_chart != null ? m_chart.getTitles() : null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (null != m_gestureDetector) {
			// Once panning is set up, every touch goes only to the detector and super.onTouchEvent
			// is never called.
			return m_gestureDetector.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(final Canvas canvas) {
		if (null != m_chart) {
			m_chart.draw(canvas);
		}

		super.onDraw(canvas);
	}

	/** {@inheritDoc} */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// update chart bounding box
		if (m_chart != null) {
			final int x = getPaddingLeft();
			final int y = getPaddingTop();
			// The values are the inner right and bottom edges in view coordinates: a 300 px wide
			// view with 10 px padding on both sides gives x 10 and innerRight 290.
			final int innerRight = right - left - getPaddingRight();
			final int innerBottom = bottom - top - getPaddingBottom();
			m_chart.setBounds(x, y, innerRight, innerBottom);
		}

		super.onLayout(changed, left, top, right, bottom);
	}
}
