package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/** custom gesture listener. */
class ChartGestureListener implements GestureDetector.OnGestureListener {
	/* constants */
	public static final int NONE_FLAG = 0;
	/**
	 * Bit flags meant to be ORed together; each occupies its own bit.
	 */
	public static final int VERTICAL_PANNING_FLAG = 1;
	public static final int HORIZONTAL_PANNING_FLAG = 2;
	public static final int ANIMATED_PANNING_FLAG = 4;

	/* members */
	private final ChartView m_chart;
	private final AxisFlingRunnable m_flingRunnable;
	/**
	 * All panning modes are on by default, including fling animation.
	 */
	private int m_flags = (VERTICAL_PANNING_FLAG | HORIZONTAL_PANNING_FLAG | ANIMATED_PANNING_FLAG);

	/**
	 * Constructor.
	 * @param chart parent chart for actions.
	 */
	public ChartGestureListener(final ChartView chart) {
		m_chart = chart;
		m_flingRunnable = new AxisFlingRunnable(chart.getContext());
	}

	/**
	 * Replace the existing flags.
	 * @param value flags.
	 */
	public void setFlags(final int value) {
		// The given bits replace the current set, so passing NONE_FLAG turns all panning off.
		m_flags = value;
	}

	/**
	 * Get current flags.
	 * @return current flags set.
	 */
	public int getFlags() {
		return m_flags;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onDown(final MotionEvent e) {
		// Returning false on down makes the view drop the rest of the gesture, so no scroll or
		// fling arrives when every flag is off.
		return m_flags != NONE_FLAG;
	}

	/** {@inheritDoc} */
	@Override
	public void onShowPress(final MotionEvent e) {
		// hook
	}

	/** {@inheritDoc} */
	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		final boolean panningH = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
		final boolean panningV = (m_flags & VERTICAL_PANNING_FLAG) != 0;
		// A new drag stops any running fling so the two never move the axis at the same time.
		m_flingRunnable.finish();

		// handle panning action
		if (panningH || panningV) {
			// The area is picked by the first touch point, so a drag that leaves the area keeps
			// panning it.
			final ChartArea area = getTochedArea(m_chart, e1);
			if (null != area) {
				final Rect bounds = area.getSeriesBounds();
				if (panningH) {
					// The delta is a fraction of the plot size: a 50 px drag over a 200 px wide
					// area gives 0.25, moving the window by a quarter of the zoom size.
					moveAxis(area.getDefaultXAxis(), -distanceX / bounds.width());
				}

				if (panningV) {
					moveAxis(area.getDefaultYAxis(), distanceY / bounds.height());
				}

				// The drag is consumed even when neither axis is zoomed and nothing moves.
				return true;
			}
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onLongPress(final MotionEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		final boolean animation = (m_flags & ANIMATED_PANNING_FLAG) != 0;
		final boolean panningH = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
		final boolean panningV = (m_flags & VERTICAL_PANNING_FLAG) != 0;

		// handle animation
		if (animation && (panningH || panningV)) {
			final ChartArea area = getTochedArea(m_chart, e1);
			if (null != area) {
				final ChartAxis axisH = panningH ? area.getDefaultXAxis() : null;
				final ChartAxis axisV = panningV ? area.getDefaultYAxis() : null;

				// pass data to runnable
				m_flingRunnable.finish();
				m_flingRunnable.start(axisH, axisV, -velocityX, velocityY);
				return true;
			}
		}

		return false;
	}

	// --------------------------------------------------------------------------------------------------------
	// Internal methods
	/**
	 * Get touched area.
	 * @param chart source chart.
	 * @param event input event.
	 * @return touched area or NULL if has no matches.
	 */
	private static ChartArea getTochedArea(final ChartView chart, final MotionEvent event) {
		// When areas overlap, the first Cartesian area in collection order wins.
		for (final ChartArea area : chart.getAreas()) {
			if ((area.getCoordinateSystem() == CoordinateSystem.Cartesian) && area.getBounds().contains((int) event.getX(), (int) event.getY())) {
				return area;
			}
		}

		return null;
	}

	/**
	 * Move axis left/right in needed range.
	 * @param axis axis to move.
	 * @param delta delta to move in absolute values. 1 will move one area size to right, -0.5 one half area size to left .
	 */
	private static void moveAxis(final ChartAxis axis, final float delta) {
		final ChartAxisScale scale = axis.getScale();

		final Double size = scale.getZoomSize();
		if (null != size) {
			// Axes without a zoom size are left alone.
			final double move = size * -delta;

			// The window stays inside [realMin, realMax - size]: with min 0, max 100, size 20,
			// position 85 and move 10, the result is 80.
			scale.setZoomPosition(MathUtils.clamp(scale.getZoomPosition() + move, scale.getRealMinimum(), scale.getRealMaximum() - size));
		}
	}

	/**
	 * Animator class to perform smooth animation on fling gesture processing.
	 */
	class AxisFlingRunnable implements Runnable {
		private final Scroller m_scroller;

		private int m_xMax = 0;
		private int m_yMax = 0;
		private ChartAxisScale m_xScale = null;
		private ChartAxisScale m_yScale = null;

		/**
		 * Constructor.
		 * @param context parent application context.
		 */
		public AxisFlingRunnable(final Context context) {
			m_scroller = new Scroller(context);
		}

		/**
		 * Start animation to scroll axis.
		 * @param axisH horizontal axis to scroll.
		 * @param axisV vertical axis to scroll.
		 * @param velocityX velocity to X axis.
		 * @param velocityY velocity to Y axis.
		 */
		public void start(final ChartAxis axisH, final ChartAxis axisV, final float velocityX, final float velocityY) {
			int x = 0, y = 0;

			if (null != axisH) {
				m_xScale = axisH.getScale();
				// The scroll range is the pixel length the whole data would take at this zoom: a
				// 300 px axis, real size 100 and zoom size 25 give 1200.
				m_xMax = getScrollMax(axisH.getBounds().width(), m_xScale);
				// The start position maps the zoom position onto [0, max]: min 0, position 37.5,
				// real size 100, zoom 25 and max 1200 give 600.
				x = getScrollCoeficient(m_xScale, m_xMax);
			}

			if (null != axisV) {
				m_yScale = axisV.getScale();
				m_yMax = getScrollMax(axisV.getBounds().height(), m_yScale);
				y = getScrollCoeficient(m_yScale, m_yMax);
			}

			// An axis that is not panned keeps a range of 0 and so never moves.
			m_scroller.fling(x, y, (int) velocityX, (int) velocityY, 0, m_xMax, 0, m_yMax);
			// Frames are driven by reposting this runnable on the view's thread.
			ChartGestureListener.this.m_chart.post(this);
		}

		/**
		 * Get flag is animation finished.
		 * @return TRUE if animation is finished and doe's not perform any actions anymore.
		 */
		public boolean isFinised() {
			return m_scroller.isFinished();
		}

		/**
		 * Immediately finish animation.
		 */
		public void finish() {
			if (!m_scroller.isFinished()) {
				m_scroller.abortAnimation();
			}

			// With the scales cleared, a run that was already posted writes nothing. The aborted
			// scroller also stops it from reposting.
			m_xScale = null;
			m_yScale = null;
			m_xMax = 0;
			m_yMax = 0;
		}

		private int getScrollMax(final float length, final ChartAxisScale scale) {
			if ((null != scale) && (null != scale.getZoomSize())) {
				return (int) (length * scale.getRealSize() / scale.getZoomSize());
			}

			return 0;
		}

		private int getScrollCoeficient(final ChartAxisScale scale, final int max) {
			if ((null != scale) && (null != scale.getZoomSize())) {
				return (int) (max * (scale.getZoomPosition() - scale.getRealMinimum()) / (scale.getRealSize() - scale.getZoomSize()));
			}

			return 0;
		}

		private void setScrollCoeficient(final ChartAxisScale scale, final int value, final int max) {
			if ((null != scale) && (null != scale.getZoomSize())) {
				// This is the inverse of getScrollCoeficient: 600 of 1200 puts the window halfway
				// between min and max minus the zoom size.
				scale.setZoomPosition(scale.getRealMinimum() +
						(value * (scale.getRealMaximum() - scale.getRealMinimum() - scale.getZoomSize()) / max));
			}
		}

		@Override
		public void run() {
			// This reposts every frame until the scroller reports it is done.
			if (m_scroller.computeScrollOffset()) {
				if (m_xScale != null) {
					setScrollCoeficient(m_xScale, m_scroller.getCurrX(), m_xMax);
				}

				if (m_yScale != null) {
					setScrollCoeficient(m_yScale, m_scroller.getCurrY(), m_yMax);
				}

				// repeat if not fisied
				ChartGestureListener.this.m_chart.post(this);
			}
		}
	}
}
