package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Chart area. Holds a set of axes and draws the series that are associated with it.
 * The coordinate system of the area is taken from the type of its primary series.
 */
public final class ChartArea extends ChartElement implements INamedChartItem, ILayout.IElement {

    /**
     * Flag for layout update in invalidate method.
     */
    protected static final int FLAG_RELAYOUT = 1;
    /**
     * Flag for data refresh (in global context) for invalidate method.
     */
    protected static final int FLAG_REFRESH = 2;
    /**
     * Flag that include all know flags.
     */
    protected static final int FLAG_ALL = FLAG_REFRESH | FLAG_RELAYOUT;
    /**
     * Empty flags, will not lead to invalidation. Ony for notifications.
     */
    protected static final int FLAG_NONE = 0;

    /**
     * Name of area.
     */
    private String m_name = null;
    /**
     * Default X axis.
     */
    private ChartAxis m_defaultXAxis = null;

    /**
     * Default Y axis.
     */
    private ChartAxis m_defaultYAxis = null;

    /**
     * List of all axes.
     */
    private ChartCollection<ChartAxis> m_allAxes = null;
    /**
     * Area background, behind all series and other elements and on top of chart background.
     */
    private Drawable m_background = null;

    /**
     * Grid background.
     */
    private Drawable m_gridBackground = null;

    /**
     * Primary serie, used to select proper coordinate system.
     */
    protected ChartSeries m_primarySeries = null;

    /**
     * Cache of visible series.
     */
    protected final ArrayList<ChartSeries> m_visibleSeries = new ArrayList<ChartSeries>();

    /**
     * The minimum distance on x-axis between points in all series.
     */
    private double m_minXDistance = Double.NaN;

    /**
     * Automatic calculate chart area position over entire chart surface.
     */
    private boolean m_autoLayout = true;

    /**
     * Space around the area content.
     */
    private final Rect m_padding = new Rect();
    /**
     * Outer area bounds inside chart control, including all axes.
     */
    private final Rect m_bounds = new Rect();
    /**
     * Cached inner area of series itself.
     */
    private final Rect m_seriesBounds = new Rect(0, 0, 0, 0);

    /**
     * When set, do not processd notifications and nested changes to caller.
     */
    private boolean m_updating = false;

    /**
     * Reference to chart instance.
     */
    private ChartEngine m_chart = null;

    /**
     * Different flags that indicates area state.
     * Do not use directly, use invalidate instead.
     */
    private int m_flags = FLAG_ALL;

    /**
     * List of regions for IElements that will be stored during draw and finally used
     * in hit test rutines.
     */
    protected final Hashtable<Region, Object> Regions = new Hashtable<Region, Object>();

    /**
     * Side by side item, that helps to implement chart types that used side-by-side layout.
     * Only in this items place, series will be show in side by side mode.
     */
    static class SideBySideItem {

        /**
         * Null for stacked series, so every stacked series of one chart type and group shares a
         * single side-by-side slot.
         */
        public final ChartSeries series;
        public final String group;
        public final Class<? extends ChartType> type;

        /**
         * Type and group are always recorded; series only when the type is not stacked.
         */
        public SideBySideItem(final ChartSeries series) {
            super();
            ChartType type = series.getType();
            this.series = type.isStacked() ? null : series;
            this.type = type.getClass();
            this.group = series.getAttribute(ChartType.INTERNAL_STACK_GROUP);
        }

        /**
         * A non-stacked item matches only the same series instance. A stacked item matches any
         * item with the same type class and the same group reference; both are compared with ==.
         */
        @Override
        public boolean equals(final Object o) {
            if (o instanceof SideBySideItem) {
                final SideBySideItem obj = (SideBySideItem) o;
                if (series != null) {
                    return series == obj.series;
                }
                return type == obj.type && group == obj.group;
            }
            // Also matches a ChartSeries directly, by the same rules as for an item.
            if (o instanceof ChartSeries) {
                final ChartSeries series = (ChartSeries) o;
                if (this.series != null) {
                    return this.series == series;
                }
                return type == series.getType().getClass()
                        && group == series.getAttribute(ChartType.INTERNAL_STACK_GROUP);
            }
            return false;
        }
    }

    /**
     * If we need side by side, store proper chart type.
     */
    private ArrayList<SideBySideItem> m_sbsItems;

    /**
     * Creates an instance.
     * 
     * @param xAxis - default X axis.
     * @param yAxis - default Y axis.
     */
    public ChartArea(final ChartAxis xAxis, final ChartAxis yAxis) {
        // declare collection and set change listener
        m_allAxes = new ChartCollection<ChartAxis>(new ChartCollection.IChangeListener<ChartAxis>() {
            // Keeps each axis's owning area in step with membership: added axes point here,
            // removed axes are detached.
            @Override
            public void onChanged(final ChartAxis added, final ChartAxis removed, final int index) {
                if (added != null) {
                    added.setArea(ChartArea.this);
                }
                if (removed != null) {
                    removed.setArea(null);
                }
            }
        });

        // The default axes also become the first two items of the axes collection, at index 0 (X)
        // and 1 (Y).
        m_defaultXAxis = xAxis;
        m_defaultYAxis = yAxis;

        // default axes are also the first items of the axes collection
        m_allAxes.add(m_defaultXAxis);
        m_allAxes.add(m_defaultYAxis);
    }

    /**
     * Creates an instance of default ChartArea with bottom X axis and left Y axis.
     */
    public ChartArea() {
        this(new ChartAxis(ChartAxis.Position.Bottom), new ChartAxis(ChartAxis.Position.Left));
    }

    /**
     * Creates an instance.
     *
     * @param name - name of area.
     */
    public ChartArea(final String name) {
        this();

        setName(name);
    }

    // INamedChartItem
    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(final String value) {
        // The name is checked against the chart's areas only while attached; a detached area
        // accepts any name.
        if (m_chart != null) {
            m_chart.getAreas().validateName(value);
        }
        m_name = value;
        invalidate(FLAG_ALL);
    }

    /**
     * Sets grid background, drawn behind the series inside series bounds.
     *
     * @param value - drawable.
     */
    public void setGridBackground(final Drawable value) {
        m_gridBackground = value;
    }

    /**
     * Grid background.
     *
     * @return drawable instance.
     */
    public Drawable getGridBackground() {
        return m_gridBackground;
    }

    /**
     * Area background, behind all series and other elements and on top of chart background.
     *
     * @param value - drawable.
     */
    public void setBackground(final Drawable value) {
        m_background = value;
    }

    /**
     * Area background.
     * Area background, behind all series and other elements and on top of chart background.
     *
     * @return drawable instance.
     */
    public Drawable getBackground() {
        return m_background;
    }

    /**
     * Alias for first axis in Axes collection.
     *
     * @return chart axis.
     */
    public ChartAxis getDefaultXAxis() {
        return m_defaultXAxis;
    }

    /**
     * Assign custom X axis as default axis.
     *
     * @param value - new axis.
     */
    public void setDefaultXAxis(final ChartAxis value) {
        m_defaultXAxis = value;
    }

    /**
     * Alias for secong axis in Axes collection.
     *
     * @return chart axis.
     */
    public ChartAxis getDefaultYAxis() {
        return m_defaultYAxis;
    }

    /**
     * Assign custom Y axis as default axis.
     *
     * @param value - new axis.
     */
    public void setDefaultYAxis(final ChartAxis value) {
        m_defaultYAxis = value;
    }

    /**
     * Layout of area.
     * Actual axes and other child elements could extend area bounds.
     */
    public Rect getBounds() {
        return m_bounds;
    }

    /**
     * Inner area for drawing series. (bounds for content).
     *
     * @return inner bounds.
     */
    public Rect getSeriesBounds() {
        // Runs any pending refresh and relayout first, so callers see current bounds.
        ensureLayout();
        return m_seriesBounds;
    }

    /**
     * Sets the bounds of ChartArea in pixels. If value is not set. Area will
     * adjust bounds automatically to allocate maximum space. Use padding to get empty space.
     *
     * @param value bounds
     */
    public void setBounds(final Rect value) {
        // Null returns the area to automatic layout and keeps the last bounds. A value fixes the
        // bounds and marks them for relayout.
        if (value == null) {
            m_autoLayout = true;
        } else {
            layout(value);
            m_autoLayout = false;
        }
        if (m_chart != null) {
            m_chart.invalidate(FLAG_RELAYOUT);
        }
    }

    /**
     * Allows you to configure space around the chart area.
     *
     * @param value Padding value in pixels.
     */
    public void setPadding(final int value) {
        m_padding.set(value, value, value, value);
        invalidate(FLAG_RELAYOUT);
    }

    /**
     * Allows you to configure space around the chart area.
     *
     * @param left   Left padding value in pixels.
     * @param top    Top padding value in pixels.
     * @param right  Right padding value in pixels.
     * @param bottom Bottom padding value in pixels.
     */
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        m_padding.set(left, top, right, bottom);
        invalidate(FLAG_RELAYOUT);
    }

    /**
     * Allows you to reterive padding.
     *
     * @param result out value for result.
     */
    public void getPadding(final Rect result) {
        if (result != null) {
            result.set(m_padding);
        }
    }

    /**
     * Returns a chart axes collection.
     *
     * @return axes of the area.
     */
    public List<ChartAxis> getAxes() {
        return m_allAxes;
    }

    /**
     * Gets the actual co-ordinate system used by the area.
     *
     * @return coordinate system.
     */
    public CoordinateSystem getCoordinateSystem() {
        return m_primarySeries == null ? CoordinateSystem.None : m_primarySeries.getType()
                .getRequiredCoordinateSystem();
    }

    @Override
    public void layout(final Rect value) {
        // Only stores the bounds and marks relayout; measuring waits for ensureLayout.
        m_bounds.set(value);
        m_flags |= FLAG_RELAYOUT;
    }

    /**
     * The area reports no size of its own and takes whatever bounds layout gives it.
     */
    @Override
    public void measure(final Point sizeNeeded) {
    }

    /**
     * Return true if area configured to automatically adjust itself position.
     *
     * @return auto layout state.
     */
    protected boolean isAutoLayout() {
        return m_autoLayout;
    }

    /**
     * Paint order is background, grid, striplines, clipped series, axes, then markers. Each layer
     * covers the one before.
     */
    protected void draw(final Canvas canvas) {
        ensureLayout();

        // Hit regions are rebuilt on every draw, so hitTest only sees what the last draw produced.
        Regions.clear();
        if (m_background != null) {
            m_background.setBounds(m_bounds);
            m_background.draw(canvas);
        }

        // With no series in this area, only the background is drawn.
        if (m_primarySeries == null) {
            return;
        }

        CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();

        ChartCollection<ChartAxis> axes = m_allAxes;
        int axesCount = axes.size();

        if (system == CoordinateSystem.Cartesian) {
            // first draw grid, if any
            if (m_gridBackground != null) {
                m_gridBackground.setBounds(m_seriesBounds);
                m_gridBackground.draw(canvas);
            }
            for (int i = 0; i < axesCount; i++) {
                ChartAxis axis = axes.get(i);
                if (axis.getGridVisible()) {
                    axis.drawCartesianGrid(canvas, m_seriesBounds);
                }
            }

            // draw striplines
            for (int i = 0; i < axesCount; i++) {
                axes.get(i).drawStriplines(canvas, m_seriesBounds);
            }

        }
        else if (system == CoordinateSystem.Polar) {
            // first draw grid, if any
            if (m_gridBackground != null) {
                // The grid background is clipped to the largest circle in the series bounds. For
                // example, 300x200 bounds give a radius of 100 at the centre.
                Path outerRing = new Path();
                float radius = Math.min(m_seriesBounds.width(), m_seriesBounds.height()) * 0.5f;
                outerRing.addCircle(m_seriesBounds.centerX(), m_seriesBounds.centerY(), radius, Path.Direction.CW);
                // Save and restore keep the circular clip from reaching the later layers.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipPath(outerRing);
                m_gridBackground.setBounds(m_seriesBounds);
                m_gridBackground.draw(canvas);
                canvas.restore();
            }
            for (int i = 0; i < axesCount; i++) {
                ChartAxis axis = axes.get(i);
                if (axis.getGridVisible()) {
                    axis.drawPolarGrid(canvas, m_seriesBounds, axis == m_defaultXAxis);
                }
            }
        }

        // prepare render arguments for each series
        int count = m_visibleSeries.size();
        ChartRenderArgs renderers[] = new ChartRenderArgs[count];
        for (int i = 0; i < count; i++) {
            renderers[i] = ChartRenderArgs.create(canvas, m_visibleSeries.get(i), m_seriesBounds);
        }

        // start drawing series
        canvas.save(Canvas.CLIP_SAVE_FLAG);

        // series are clipped by series bounds
        canvas.clipRect(m_seriesBounds);

        // render each series
        for (int i = 0; i < count; i++) {
            renderers[i].draw();
        }

        // restore original canvas
        canvas.restore();

        // draw axes
        if (system == CoordinateSystem.Cartesian) {
            for (int i = 0; i < axesCount; i++) {
                ChartAxis axis = axes.get(i);
                if (axis.isVisible()) {
                    axis.drawCartesian(canvas);
                }
            }
        }
        else if (system == CoordinateSystem.Polar) {
            // In polar mode the default X axis is the angular axis and uses drawPolar. Every other
            // axis is drawn as a straight Cartesian axis.
            for (int i = 0; i < axesCount; i++) {
                ChartAxis axis = axes.get(i);
                if (axis == m_defaultXAxis) {
                    // X-Axis for polar
                    if (axis.isVisible()) {
                        axis.drawPolar(canvas);
                    }
                }
                else {
                    // Y-Axis for polar
                    if (axis.isVisible()) {
                        axis.drawCartesian(canvas);
                    }
                }
            }
        }

        // draw markers, notes, labels
        for (int i = 0; i < count; i++) {
            renderers[i].drawMarkers();
        }
    }

    /**
     * Updated series context, same as Series.refresh().
     * Also refresh childs.
     */
    public void refresh() {
        // Clears every derived cache, including min X distance and side-by-side items, so they are
        // rebuilt lazily from the new series set.
        m_primarySeries = null;
        m_visibleSeries.clear();
        m_minXDistance = Double.NaN;
        m_sbsItems = null;

        // local refresh of sub elements, if we connected to chart engine
        if (m_chart == null) {
            return;
        }

        // create filtered collections of visible series, also we refresh primary series
        ChartNamedCollection<ChartSeries> series = m_chart.getSeries();
        int count = series.size();
        for (int i = 0; i < count; i++) {
            ChartSeries elem = series.get(i);

            // check if requested area associated to this series
            if (elem.getAreaInst() != this) {
                continue;
            }

            // add it as visible series, but first check can we show it with
            // another series
            if (m_primarySeries == null) {
                m_primarySeries = elem;
                m_visibleSeries.add(elem);

            }
            else {
                // both serises must be compatible
                if (m_primarySeries.getType().isCompatible(elem.getType())
                        && elem.getType().isCompatible(m_primarySeries.getType())) {
                    m_visibleSeries.add(elem);
                }
            }
        }

        // refresh axes range
        if (m_primarySeries == null
                || m_primarySeries.getType().getRequiredCoordinateSystem() == CoordinateSystem.None) {
            return;
        }

        // ensure the range of axis for auto mode
        ChartCollection<ChartAxis> axes = m_allAxes;
        count = axes.size();

        for (int i = 0; i < count; i++) {
            ChartAxis axis = axes.get(i);
            // we want compute default value only for not defined ranges
            if (axis.getScale().isAuto()) {
                computeAxisRange(axis);
            }
        }
    }

    /**
     * Hit test against owned elements get the list of possible targets
     *
     * @param x - screen x coordinate
     * @param y - screen y coordinate
     * @return array of items.
     */
    protected List<Object> hitTest(final int x, final int y) {
        // Axes are tested first, then regions from the last draw. A point can hit several items.
        // Regions come back in hashtable order, which is unspecified.
        ArrayList<Object> result = new ArrayList<Object>();

        if (getCoordinateSystem() != CoordinateSystem.None) {
            // check all axes, to identify current
            for (ChartAxis axis : m_allAxes) {
                if (axis.getBounds().contains(x, y)) {
                    result.add(axis);
                }
            }
        }

        for (final Region r : Regions.keySet()) {
            if (r.contains(x, y)) {
                result.add(Regions.get(r));
            }
        }

        return result;
    }

    /**
     * Assigne actual chart to area
     *
     * @param value parent chart
     */
    protected void setChart(final ChartEngine value) {
        // The listener moves with the area, so only the current chart notifies it.
        if (m_chart != value) {
            if (m_chart != null) {
                // remove notification listener from old chard
                m_chart.removeNotificationListener(m_notificationListener);
            }
            m_chart = value;
            // force refresh of series some inner parameters like primary serie,
            // bounds of area by invalidate
            m_flags = FLAG_ALL;
            if (m_chart != null) {
                // add notification listener to new chart
                m_chart.addNotificationListener(m_notificationListener);
            }
        }
    }

    /**
     * Gets chart instance that holds current area.
     * 
     * @return chart instance.
     */
    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    /**
     * Internal notification listener
     */
    private final INotificationListener m_notificationListener = new INotificationListener() {
        @Override
        public void onNotify(final int what) {
            // Only these two notification codes invalidate the area; all others are ignored.
            switch (what) {
                case 16:
                case 64:
                    invalidate(FLAG_ALL);
                    break;
            }
        }
    };

    /**
     * Adds state flags and requests chart invalidation, unless area is updating.
     *
     * @param flags action flags.
     */
    protected void invalidate(final int flags) {
        // While ensureLayout runs, requests from nested changes are dropped, so layout cannot
        // re-invalidate itself.
        if (!m_updating) {
            m_flags = flags | m_flags;
            if (m_chart != null) {
                // Pending work lives in this area's flags; the chart is only asked to repaint.
                m_chart.invalidate(FLAG_NONE);
            }
        }
    }

    /**
     * Perform layout.
     *
     * @param layoutRect new layout bounds.
     */
    protected void doLayout(final Rect layoutRect) {
        // The given rect becomes the series bounds as is, skipping measure. Refresh runs first
        // because doLayout() reads the primary series and throws if there is none.
        ensureRefresh();
        m_seriesBounds.set(layoutRect);
        doLayout();
    }

    /**
     * @return the m_minXDistance
     */
    double getMinXDistance() {
        // NaN means not yet computed; refresh resets it. Neighbours with equal X are skipped. For
        // example, X values 0, 2, 2, 5 give gaps 2 and 3, so the result is 2. If no pair differs,
        // Double.MAX_VALUE is cached.
        if (Double.isNaN(m_minXDistance)) {
            int cs = m_visibleSeries.size();
            double diff = Double.MAX_VALUE;
            for (int j = 0; j < cs; j++) {
                ChartSeries ser = m_visibleSeries.get(j);
                ChartPoint[] points = ser.getPointsCache();
                ChartPoint last = null;
                for (ChartPoint p : points) {
                    if (last != null && last.m_x != p.m_x) {
                        diff = Math.min(p.m_x - last.m_x, diff);
                    }
                    last = p;
                }
            }
            m_minXDistance = diff;
        }
        return m_minXDistance;
    }

    /**
     * @return the m_sbsItems
     */
    ArrayList<SideBySideItem> getSbsItems() {
        // Built lazily and reset by refresh. Each non-stacked side-by-side series gets its own
        // slot, in visible order. Stacked series of the same type and group collapse into one
        // slot.
        if (m_sbsItems == null) {
            m_sbsItems = new ArrayList<SideBySideItem>();
            // side by side
            for (ChartSeries s : m_visibleSeries) {
                if (s.getType().isSideBySide()) {
                    SideBySideItem item = new SideBySideItem(s);
                    if (!m_sbsItems.contains(item)) {
                        m_sbsItems.add(item);
                    }
                }
            }
        }
        return m_sbsItems;
    }

    /**
     * Make refresh.
     */
    protected void ensureRefresh() {
        if ((m_flags & FLAG_REFRESH) == FLAG_REFRESH) {
            refresh();
            // XOR clears the bit, which the check above proved is set.
            m_flags ^= FLAG_REFRESH;
        }
    }

    /**
     * Check for can possible updates.
     */
    protected void ensureLayout() {
        ensureRefresh();
        // Suppresses invalidate for the whole measure and layout pass.
        m_updating = true;
        if ((m_flags & FLAG_RELAYOUT) == FLAG_RELAYOUT) {
            if (m_primarySeries != null) {
                Rect bounds = m_bounds;

                // Background padding shrinks the outer bounds before the area padding is applied.
                // For example, bounds 0,0,400,300 with 10 background padding and 5 area padding
                // measure inside 15,15,385,285.
                if (m_background != null) {
                    bounds = new Rect();
                    // correct outer bounds from background padding (used in stylised drawables)
                    m_background.getPadding(bounds);
                    bounds.left = m_bounds.left + bounds.left;
                    bounds.top = m_bounds.top + bounds.top;
                    bounds.right = m_bounds.right - bounds.right;
                    bounds.bottom = m_bounds.bottom - bounds.bottom;
                }

                doMeasure(bounds.left + m_padding.left,
                        bounds.top + m_padding.top,
                        bounds.right - m_padding.right,
                        bounds.bottom - m_padding.bottom);

                doLayout();
            }
            // The flag is cleared even without a primary series, so series bounds keep their old
            // value until the next invalidation.
            m_flags ^= FLAG_RELAYOUT;
        }
        m_updating = false;
    }

    /**
     * Doing measure in specified size.
     *
     * @param left   inner left bound.
     * @param top    inner top bound.
     * @param right  inner right bound.
     * @param bottom inner bottom bound.
     */
    private void doMeasure(final int left, final int top, final int right, final int bottom) {
        CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();

        int l = left, t = top, r = right, b = bottom;
        // Every axis is measured against the full inner size, not the space left by earlier axes.
        int w = right - left, h = bottom - top;
        int axesCount;

        if (system == CoordinateSystem.Cartesian) {
            ChartCollection<ChartAxis> axes = m_allAxes;
            axesCount = axes.size();

            ChartAxis axis;
            for (int i = 0; i < axesCount; i++) {
                axis = axes.get(i);
                if (!axis.isVisible()) {
                    continue;
                }
                switch (axis.getPosition()) {
                    // Each visible axis pushes its side inward by its measured thickness. For
                    // example, a 40 px left axis at left 15 moves the series edge to 55.
                    case Left:
                        l += axis.measureCartesian(w, h);
                        break;
                    case Top:
                        t += axis.measureCartesian(w, h);
                        break;
                    case Right:
                        r -= axis.measureCartesian(w, h);
                        break;
                    case Bottom:
                        b -= axis.measureCartesian(w, h);
                        break;
                    // Centre axes are measured but take no space from the series bounds.
                    case HorizontalCenter:
                    case VerticalCenter:
                        axis.measureCartesian(w, h);
                        break;
                }
            }

            m_seriesBounds.set(l, t, r, b);
        }
        else if (system == CoordinateSystem.Polar) {
            // The polar plot is a square around the centre, with half side delta. For example,
            // w=370 and h=270 give delta 135, a 270 px square. A visible default X axis supplies
            // delta itself.
            int xCenter = w >> 1;
            int yCenter = h >> 1;
            int x = l + xCenter;
            int y = t + yCenter;
            int delta = Math.min(xCenter, yCenter);
            if (m_defaultXAxis.isVisible()) {
                delta = (int) m_defaultXAxis.measurePolar(w, h);
            }

            for (ChartAxis axis : m_allAxes) {
                if (axis.isVisible()) {
                    if (axis != m_defaultXAxis) {
                        // Non-angular axes span from the centre to the edge, so they are measured
                        // against half sizes.
                        axis.measureCartesian(xCenter, yCenter);
                    }
                }
            }
            m_seriesBounds.set(x - delta, y - delta, x + delta, y + delta);

        }
        else {
            m_seriesBounds.set(l, t, r, b);
        }
    }


    /**
     * Set layout to series and axes.
     */
    private void doLayout() {
        float l = m_seriesBounds.left, t = m_seriesBounds.top, r = m_seriesBounds.right, b = m_seriesBounds.bottom;
        CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();

        int axesCount;
        if (system == CoordinateSystem.Cartesian) {
            ChartCollection<ChartAxis> axes = m_allAxes;
            axesCount = axes.size();

            ChartAxis axis;
            // Axes are placed outward from the series bounds in collection order. A second axis on
            // the same side sits beyond the first, shifted by the first axis's dimention.
            for (int i = 0; i < axesCount; i++) {
                axis = axes.get(i);
                if (!axis.isVisible()) {
                    continue;
                }
                switch (axis.getPosition()) {
                    case Left:
                        axis.layoutCartesian(l - axis.dimention, m_seriesBounds.top, l, m_seriesBounds.bottom);
                        l -= axis.dimention;
                        break;
                    case Top:
                        axis.layoutCartesian(m_seriesBounds.left, t - axis.dimention, m_seriesBounds.right, t);
                        t -= axis.dimention;
                        break;
                    case Right:
                        axis.layoutCartesian(r, m_seriesBounds.top, r + axis.dimention, m_seriesBounds.bottom);
                        r += axis.dimention;
                        break;
                    case Bottom:
                        axis.layoutCartesian(m_seriesBounds.left, b, m_seriesBounds.right, b + axis.dimention);
                        b += axis.dimention;
                        break;
                    // A horizontal centre axis hangs below the vertical midline; a vertical one
                    // ends at the horizontal midline.
                    case HorizontalCenter:
                        axis.layoutCartesian(m_seriesBounds.left,
                                m_seriesBounds.centerY(),
                                m_seriesBounds.right,
                                m_seriesBounds.centerY() + axis.dimention);
                        break;
                    case VerticalCenter:
                        axis.layoutCartesian(m_seriesBounds.centerX() - axis.dimention,
                                m_seriesBounds.top,
                                m_seriesBounds.centerX(),
                                m_seriesBounds.bottom);
                        break;
                }
            }
        }
        else if (system == CoordinateSystem.Polar) {
            // x, y is the plot centre and radX, radY the radii; axes are laid along a radius from
            // the centre.
            float radX = (r - l) / 2.0f, radY = (b - t) / 2.0f;
            float x = l + radX, y = t + radY;

            if (m_defaultXAxis.isVisible()) {
                m_defaultXAxis.layoutPolar(l, t, r, b);
            }

            for (ChartAxis axis : m_allAxes) {
                if (axis.isVisible()) {
                    if (axis != m_defaultXAxis) {

                        ChartAxis.Position position = axis.getPosition();
                        switch (position) {
                            // Left and Right run up from the centre over one radius, on either
                            // side of the vertical line through it. Top and Bottom run right from
                            // the centre over one radius, above or below it.
                            case Left: {
                                axis.layoutCartesian(x - axis.dimention, y - radY, x, y);
                                break;
                            }
                            case Top: {
                                axis.layoutCartesian(x, y - axis.dimention, x + radX, y);
                                break;
                            }
                            case Right: {
                                axis.layoutCartesian(x, y - radY, x + axis.dimention, y);
                                break;
                            }
                            case Bottom: {
                                axis.layoutCartesian(x, y, x + radX, y + axis.dimention);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Computes the range of an axis from the ranges of the visible series that use it.
     * Without any range the axis gets 0..1, a single value gets +-0.5 around it.
     *
     * @param axis calculate range for axis.
     */
    private void computeAxisRange(final ChartAxis axis) {
        ArrayList<ChartSeries> series = m_visibleSeries;
        int count = series.size();

        // The sentinels make the first range found replace both bounds.
        double minX, maxX;
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;

        DoubleRange range = null;
        for (int i = 0; i < count; i++) {
            ChartSeries s = series.get(i);
            // A series contributes its X range when this is its X axis, otherwise its Y range; the
            // X check wins if it is both.
            if (s.getActualXAxis() == axis) {
                range = s.getXRange();

            }
            else if (s.getActualYAxis() == axis) {
                range = s.getYRange();
            }
            else {
                range = null;
            }

            if (range != null) {
                if (maxX < range.Maximum) {
                    maxX = range.Maximum;
                }
                if (minX > range.Minimum) {
                    minX = range.Minimum;
                }
            }
        }

        // No contributing range leaves min above max, which gives 0..1.
        if (minX > maxX) {
            // default range 0..1
            minX = 0.0;
            maxX = 1.0;
        } else if (minX == maxX) {
            // default range center +-0.5
            minX -= 0.5;
            maxX += 0.5;
        }

        axis.getScale().computeRange(minX, maxX);
    }

    @Override
    protected ChartElement inflateBeginTag(final String name) {
        // Nested tags map to the default axes, so their attributes inflate into those axes; other
        // tags give null.
        if ("area.xaxis".equalsIgnoreCase(name)) {
            return m_defaultXAxis;
        } else if ("area.yaxis".equalsIgnoreCase(name)) {
            return m_defaultYAxis;
        }
        return null;
    }

    @Override
    protected void inflateAttributes(final Resources resources, final String name, final int i, final AttributeSet set) {
        if ("name".equalsIgnoreCase(name)) {
            // Inflated names skip the name check and invalidation done by setName.
            m_name = set.getAttributeValue(i);
        } else if ("grid".equalsIgnoreCase(name)) {
            // A missing resource id (-1) or absent resources leaves the drawable unchanged.
            final int id = set.getAttributeResourceValue(i, -1);
            if (id != -1 && resources != null) {
                m_gridBackground = resources.getDrawable(id);
            }
        } else if ("background".equalsIgnoreCase(name)) {
            final int id = set.getAttributeResourceValue(i, -1);
            if (id != -1 && resources != null) {
                m_background = resources.getDrawable(id);
            }
        }
    }
}
