package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.soldario.license.LicenseData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart engine. Owns areas, series, legends, titles and annotations, lays them out inside its
 * bounds and draws them. The licence message, if any, is drawn last over everything.
 * <p/>
 * XML format: a root tag (any name) holding &lt;area&gt; (with &lt;area.xaxis&gt; and
 * &lt;area.yaxis&gt;) and &lt;series&gt; tags.
 */
public class ChartEngine extends ChartElement {

    /**
     * Callback for drawables of the chart elements: invalidation repaints the chart.
     */
    public final Drawable.Callback DrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(final Drawable who) {
            invalidate(ChartArea.FLAG_NONE);
        }

        @Override
        public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
            m_handler.postAtTime(what, who, when);
        }

        @Override
        public void unscheduleDrawable(final Drawable who, final Runnable what) {
            m_handler.removeCallbacks(what, who);
        }
    };

    /** Space around the elements, in dp. */
    private static final float c_padding = 8f;

    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private final ChartNamedCollection<ChartArea> m_areas = new ChartNamedCollection<ChartArea>(
            new ChartCollection.IChangeListener<ChartArea>() {
                @Override
                public void onChanged(final ChartArea added, final ChartArea removed, final int index) {
                    if (added != null) {
                        added.setChart(ChartEngine.this);
                    }
                    if (removed != null) {
                        removed.setChart(null);
                    }
                    // series that fall back to the first area may move
                    notifyChange(0x40);
                    invalidate(ChartArea.FLAG_RELAYOUT);
                }
            });

    private final ChartNamedCollection<ChartSeries> m_series = new ChartNamedCollection<ChartSeries>(
            new ChartCollection.IChangeListener<ChartSeries>() {
                @Override
                public void onChanged(final ChartSeries added, final ChartSeries removed, final int index) {
                    if (added != null) {
                        added.setChart(ChartEngine.this);
                    }
                    if (removed != null) {
                        removed.setChart(null);
                    }
                    notifyChange(0x10);
                }
            });

    private final ChartCollection<ChartLegend> m_legends = new ChartCollection<ChartLegend>(
            new ChartCollection.IChangeListener<ChartLegend>() {
                @Override
                public void onChanged(final ChartLegend added, final ChartLegend removed, final int index) {
                    if (added != null) {
                        added.setChart(ChartEngine.this);
                    }
                    if (removed != null) {
                        removed.setChart(null);
                    }
                    invalidate(ChartArea.FLAG_RELAYOUT);
                }
            });

    private final ChartCollection<ChartTitle> m_titles = new ChartCollection<ChartTitle>(
            new ChartCollection.IChangeListener<ChartTitle>() {
                @Override
                public void onChanged(final ChartTitle added, final ChartTitle removed, final int index) {
                    if (added != null) {
                        added.setChart(ChartEngine.this);
                    }
                    if (removed != null) {
                        removed.setChart(null);
                    }
                    invalidate(ChartArea.FLAG_RELAYOUT);
                }
            });

    private final ChartCollection<Object> m_annotations = new ChartCollection<Object>(
            new ChartCollection.IChangeListener<Object>() {
                @Override
                public void onChanged(final Object added, final Object removed, final int index) {
                    notifyChange(0x200);
                    invalidate(ChartArea.FLAG_NONE);
                }
            });

    private final ArrayList<IInvalidateListener> m_invalidateListeners = new ArrayList<IInvalidateListener>();
    private final ArrayList<INotificationListener> m_notificationListeners = new ArrayList<INotificationListener>();

    private ChartPalette m_palette = ChartPalette.Rainbow;
    private boolean m_hitTestEnabled = false;
    private final Rect m_bounds = new Rect();
    private boolean m_needLayout = true;
    /** Set while drawing: repaint requests from the lazy refresh inside draw are not passed on. */
    private boolean m_drawing = false;

    /**
     * Message about the licence state, null if none is needed. Made once per engine.
     */
    private final LicenseMessage m_licenseMessage;

    /**
     * Creates an empty chart.
     */
    public ChartEngine() {
        this(null);
    }

    /**
     * Creates a chart from an XML resource.
     *
     * @param res      resources.
     * @param xmlResId id of the XML resource.
     */
    public ChartEngine(final Resources res, final int xmlResId) {
        this(res);
        final XmlResourceParser xml = res.getXml(xmlResId);
        try {
            inflateXml(res, xml);
        } finally {
            xml.close();
        }
    }

    /**
     * Creates a chart from an XML parser, which the caller closes.
     *
     * @param res resources, may be null.
     * @param xml parser before the root tag.
     */
    public ChartEngine(final Resources res, final XmlResourceParser xml) {
        this(res);
        inflateXml(res, xml);
    }

    private ChartEngine(final Resources res) {
        m_licenseMessage = LicenseMessage.create(LicenseData.load(res));
    }

    private void inflateXml(final Resources res, final XmlPullParser xml) {
        try {
            int type;
            while ((type = xml.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // move to the root tag
            }
            if (type == XmlPullParser.START_TAG) {
                inflate(res, xml);
            }
        } catch (final XmlPullParserException e) {
            throw new IllegalArgumentException("Invalid chart XML", e);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Cannot read chart XML", e);
        }
        if (m_areas.isEmpty()) {
            m_areas.add(new ChartArea());
        }
    }

    /**
     * Elements are added to their collection first and inflated afterwards.
     */
    @Override
    protected ChartElement inflateBeginTag(final String tagName) {
        if ("area".equalsIgnoreCase(tagName)) {
            final ChartArea area = new ChartArea();
            m_areas.add(area);
            return area;
        } else if ("series".equalsIgnoreCase(tagName)) {
            final ChartSeries series = new ChartSeries();
            m_series.add(series);
            return series;
        }
        return null;
    }

    @Override
    protected ChartEngine getChart() {
        return this;
    }

    /** Adds a listener told about every repaint request. */
    public void addInvalidateListener(final IInvalidateListener listener) {
        m_invalidateListeners.add(listener);
    }

    /** Removes a repaint listener. */
    public void removeInvalidateListener(final IInvalidateListener listener) {
        m_invalidateListeners.remove(listener);
    }

    void addNotificationListener(final INotificationListener listener) {
        m_notificationListeners.add(listener);
    }

    void removeNotificationListener(final INotificationListener listener) {
        m_notificationListeners.remove(listener);
    }

    /**
     * Sends one notification code to the listeners.
     *
     * @param what code, see {@link INotificationListener}.
     */
    void notifyChange(final int what) {
        final INotificationListener[] listeners = m_notificationListeners.toArray(
                new INotificationListener[m_notificationListeners.size()]);
        for (final INotificationListener listener : listeners) {
            listener.onNotify(what);
        }
    }

    /**
     * Marks the chart for relayout if asked, then asks the listeners for a repaint.
     *
     * @param flags ChartArea.FLAG_RELAYOUT or ChartArea.FLAG_NONE.
     */
    void invalidate(final int flags) {
        if ((flags & ChartArea.FLAG_RELAYOUT) != 0) {
            m_needLayout = true;
        }
        if (!m_drawing) {
            for (int i = m_invalidateListeners.size() - 1; i >= 0; i--) {
                m_invalidateListeners.get(i).onInvalidate();
            }
        }
    }

    /** @return areas; series use the first one. */
    public ChartNamedCollection<ChartArea> getAreas() {
        return m_areas;
    }

    /** @return series in drawing and stacking order. */
    public ChartNamedCollection<ChartSeries> getSeries() {
        return m_series;
    }

    /** @return legends. */
    public ChartCollection<ChartLegend> getLegends() {
        return m_legends;
    }

    /** @return titles. */
    public ChartCollection<ChartTitle> getTitles() {
        return m_titles;
    }

    /**
     * @return annotations, listed by the annotation legend provider.
     */
    public List<Object> getAnnotations() {
        return m_annotations;
    }

    /** @return palette of series colours. */
    public ChartPalette getPalette() {
        return m_palette;
    }

    /**
     * Sets the palette; series without an own colour take theirs from it.
     *
     * @param value palette.
     */
    public void setPalette(final ChartPalette value) {
        m_palette = value;
        notifyChange(0x10);
        invalidate(ChartArea.FLAG_NONE);
    }

    /** @param value true to record hit regions while drawing. */
    public void setHitTestEnabled(final boolean value) {
        m_hitTestEnabled = value;
    }

    /** @return true if hit regions are recorded. */
    public boolean isHitTestEnabled() {
        return m_hitTestEnabled;
    }

    /**
     * Items under the pixel: titles, legend items, axes and the points drawn there last time.
     *
     * @return items, empty if hit testing is off.
     */
    public List<Object> hitTest(final int x, final int y) {
        final ArrayList<Object> result = new ArrayList<Object>();
        if (m_hitTestEnabled) {
            for (final ChartTitle title : m_titles) {
                if (title.getBounds().contains(x, y)) {
                    result.add(title);
                }
            }
            for (final ChartLegend legend : m_legends) {
                result.addAll(legend.hitTest(x, y));
            }
            for (final ChartArea area : m_areas) {
                result.addAll(area.hitTest(x, y));
            }
        }
        return result;
    }

    /**
     * Sets the bounds: edges, not width and height.
     */
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        m_bounds.set(left, top, right, bottom);
        invalidate(ChartArea.FLAG_RELAYOUT);
    }

    /**
     * Inside a small padding, titles, then legends take rows at the top; automatic areas share
     * the rest, one below the other.
     */
    private void ensureLayout() {
        if (!m_needLayout) {
            return;
        }
        m_needLayout = false;
        final Rect rect = new Rect(m_bounds);
        // room for labels that stand out over the series bounds, such as the top label of a Y axis
        final int padding = Math.round(c_padding * Resources.getSystem().getDisplayMetrics().density);
        rect.inset(padding, padding);
        final Point size = new Point();
        final ArrayList<ILayout.IElement> docked = new ArrayList<ILayout.IElement>();
        docked.addAll(m_titles);
        docked.addAll(m_legends);
        for (final ILayout.IElement element : docked) {
            element.measure(size);
            element.layout(new Rect(rect.left, rect.top, rect.right, rect.top + size.y));
            rect.top += size.y;
        }

        int count = 0;
        for (final ChartArea area : m_areas) {
            if (area.isAutoLayout()) {
                count++;
            }
        }
        int i = 0;
        for (final ChartArea area : m_areas) {
            if (area.isAutoLayout()) {
                final int top = rect.top + rect.height() * i / count;
                final int bottom = rect.top + rect.height() * (i + 1) / count;
                area.layout(new Rect(rect.left, top, rect.right, bottom));
                i++;
            }
        }
    }

    /**
     * Draws areas, legends, titles and last the licence message.
     */
    public void draw(final Canvas canvas) {
        m_drawing = true;
        try {
            ensureLayout();
            for (final ChartArea area : m_areas) {
                area.draw(canvas);
            }
            for (final ChartLegend legend : m_legends) {
                legend.draw(canvas);
            }
            for (final ChartTitle title : m_titles) {
                title.draw(canvas);
            }
        } finally {
            m_drawing = false;
        }
        if (m_licenseMessage != null) {
            m_licenseMessage.draw(canvas, m_bounds);
        }
    }
}
