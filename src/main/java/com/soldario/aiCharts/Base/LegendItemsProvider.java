package com.soldario.aiCharts.Base;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Part, generates items for legend.
 * Implements template approach through different aspects of data representation such as point(s) or series for the legend.
 * The main difference between these options is that the amount of generated items depends on the count of available
 * points/series. The amount of series is usually small, the amount of points could be huge.
 * <p/>
 * {@link PointItemsProvider} - represents points of the series as a LegendItem
 * {@link SeriesItemsProvider} - represents series as a LegendItem.
 * <p/>
 */
public abstract class LegendItemsProvider {

    /**
     * This is null until setLegend attaches the provider. getCorrespondingSeries and the
     * annotation source dereference it, so items can only be built once attached.
     */
    protected ChartLegend m_legend;
    /**
     * This cache is reused between calls: each slot is handed back to the binder, which may reuse
     * the previous item at that index.
     */
    protected final Vector<ChartLegendItem> m_legendItems;

    protected final IItemBinder<ChartLegendItem> m_itemsFactory;

    /**
     * @param itemsFactory           instance of LegendItem to provide factory for legend items.
     */
    protected LegendItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
        m_legendItems = new Vector<ChartLegendItem>();
        m_itemsFactory = itemsFactory;
    }

    /**
     * Null means there is nothing to bind, and getLegendItems then returns the cache as it stands.
     */
    protected List<?> getSourceItems() {
        return null;
    }

    /**
     * Keeps only series whose legend is this exact instance, compared by reference, in chart
     * order.
     */
    protected ArrayList<ChartSeries> getCorrespondingSeries() {
        final ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();

        // series with corresponding legend should be processed
        for (final ChartSeries s : m_legend.getChart().getSeries()) {
            if (s.getLegendInst() == m_legend) {
                series.add(s);
            }
        }

        return series;
    }

    /**
     * setSize drops surplus slots or appends null ones, so the binder sees null for new positions
     * and the previous item otherwise. The returned list is the live cache, not a copy.
     */
    protected List<ChartLegendItem> getLegendItems() {
        final List<?> bound = getSourceItems();

        if (bound != null) {
            final int size = bound.size();

            m_legendItems.setSize(size);

            for (int i = 0; i < size; i++) {
                final ChartLegendItem legendItem = m_legendItems.get(i);

                final ChartLegendItem item = m_itemsFactory.bind(bound.get(i), legendItem);

                item.setLegend(this.m_legend);

                m_legendItems.set(i, item);
            }
        }

        return m_legendItems;
    }

    /**
     * changes is a bit set; the base provider never asks for a rebuild.
     */
    boolean needUpdate(final int changes) {
        return false;
    }

    /**
     * A provider belongs to one legend: switching to a different one throws unless it was first
     * detached with null. Setting the same legend again is allowed. Every call empties the cache.
     */
    void setLegend(ChartLegend legend) {
        if (this.m_legend != null && legend != null && this.m_legend != legend) {
            throw new InvalidParameterException("Legend is already set.");
        }

        this.m_legend = legend;
        m_legendItems.clear();
    }

    /**
     * Provider, binds points to legend items.
     * NOTE: one point generates one legend item.
     * <p/>
     */
    static public final class PointItemsProvider extends LegendItemsProvider {
        public PointItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        /**
         * @param itemsFactory           instance of LegendItem to provide factory for legend items.
         */
        public PointItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        @Override
        protected List<?> getSourceItems() {
            // build list of points (depends upon series)
            final ArrayList<ChartPoint> points = new ArrayList<ChartPoint>();

            // Points of all matching series are concatenated in series order, read from the
            // internal m_points list.
            for (final ChartSeries s : getCorrespondingSeries()) {
                points.addAll(s.getPoints().m_points);
            }

            return points;
        }

        @Override
        boolean needUpdate(final int changes) {
            // Either bit 0x20 or bit 0x10 triggers a rebuild; the series provider reacts to 0x10
            // alone.
            return (changes & 0x20) == 0x20
                || (changes & 0x10) == 0x10;
        }
    }

    /**
     * Provider, binds series to legend items.
     * NOTE: one series generates one legend item.
     * <p/>
     */
    static public final class SeriesItemsProvider extends LegendItemsProvider {
        public SeriesItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        /**
         * @param itemsFactory           instance of LegendItem to provide factory for legend items.
         */
        public SeriesItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        @Override
        protected List<?> getSourceItems() {
            return getCorrespondingSeries();
        }

        @Override
        boolean needUpdate(final int changes) {
            return (changes & 0x10) == 0x10;
        }
    }

    /**
     * Provider, combines multiple providers, combines data to one.
     * <p/>
     */
    static public final class GroupItemsProvider extends LegendItemsProvider {
        private final LegendItemsProvider[] m_providers;

        /**
         * @param providers              providers, that will represented as logical group.
         */
        public GroupItemsProvider(final LegendItemsProvider ... providers) {
            // No binder is needed here: getLegendItems is overridden, and only the children bind.
            super(null);

            this.m_providers = providers;
        }

        @Override
        void setLegend(ChartLegend legend) {
            // The group is attached before its children, so a child already tied to another legend
            // throws after the group itself has switched.
            super.setLegend(legend);

            for (final LegendItemsProvider p : this.m_providers) {
                p.setLegend(legend);
            }
        }

        @Override
        public List<ChartLegendItem> getLegendItems() {
            // The list is rebuilt on every call, concatenating children in constructor order.
            // Children keep their own caches, so the same item instances reappear.
            m_legendItems.clear();

            for (final LegendItemsProvider p : m_providers) {
                // each provider keeps its own cached items
                m_legendItems.addAll(p.getLegendItems());
            }

            return m_legendItems;
        }
    }

    /**
     * Provider, which contains custom items for legend.
     */
    static public final class CustomItemsProvider<T> extends LegendItemsProvider {
        protected final ChartCollection<T> m_items;

        public CustomItemsProvider() {
            this(null, ChartLegendItemsBinder.Instance);
        }

        public CustomItemsProvider(final Collection<T> values) {
            this(values, ChartLegendItemsBinder.Instance);
        }

        /**
         * @param values  - initial items to populate.
         */
        public CustomItemsProvider(final Collection<T> values, final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);

            m_items = new ChartCollection<T>(new ChartCollection.IChangeListener<T>() {
                @Override
                public void onChanged(final T newItem, final T oldItem, final int index) {
                    // m_legend is still null during the constructor, so the initial addAll cannot
                    // invalidate anything.
                    if (null != CustomItemsProvider.this.m_legend) {
                        CustomItemsProvider.this.m_legend.invalidateChart(true);
                    }
                }
            });

            if (null != values) {
                m_items.addAll(values);
            }
        }

        @Override
        protected List<?> getSourceItems() {
            return m_items;
        }

        /**
         * Returns the live collection; edits through it reach the chart via the change listener.
         */
        public List<T> getItems() {
            return m_items;
        }
    }

    /**
     * Provider, which deals with chart's annotations.
     */
    static public final class AnnotationItemsProvider extends LegendItemsProvider {
        public AnnotationItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        /**
         * @param itemsFactory    - instance of the legend item to provide factory for legend items.
         */
        public AnnotationItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        @Override
        protected List<?> getSourceItems() {
            return m_legend.getChart().getAnnotations();
        }

        @Override
        boolean needUpdate(final int changes) {
            return (changes & 0x200) == 0x200;
        }
    }

    /**
     * Provider, binds items to legend items, checks bound series amount. If only one - generates point, else -
     * generates series.
     */
    static public final class SmartItemsProvider extends LegendItemsProvider {
        public SmartItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        /**
         * @param itemsFactory    - instance of the legend item to provide factory for legend items.
         */
        public SmartItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        @Override
        protected List<?> getSourceItems() {
            // One series shows its points and several show one item per series. With none, this
            // falls back to null, so the cached items stay as they were.
            final ArrayList<ChartSeries> series = getCorrespondingSeries();

            if (series.size() == 1) {
                return series.get(0).getPoints().m_points; // bind to series points
            } else if (series.size() > 0) {
                return series; // bind to series
            }

            // nothing to show
            return super.getSourceItems();
        }

        @Override
        boolean needUpdate(final int changes) {
            return (changes & 0x20) == 0x20
                || (changes & 0x10) == 0x10;

        }
    }
}
