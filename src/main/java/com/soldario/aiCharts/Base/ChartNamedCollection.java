package com.soldario.aiCharts.Base;

/**
 * Collection of named chart items. Non-null names must be unique; null names are allowed any
 * number of times.
 *
 * @param <T> item type.
 */
public class ChartNamedCollection<T extends INamedChartItem> extends ChartCollection<T> {
    private static final long serialVersionUID = 3581416532127390422L;

    /**
     * @param listener change listener.
     */
    public ChartNamedCollection(final IChangeListener<T> listener) {
        super(listener);
    }

    /**
     * Throws if another item already has this non-null name.
     *
     * @param name name to check.
     */
    public void validateName(final String name) {
        if (name != null && get(name) != null) {
            throw new IllegalArgumentException("Name is already used: " + name);
        }
    }

    @Override
    protected void validate(final T item) {
        final String name = item.getName();
        final T other = get(name);
        if (name != null && other != null && other != item) {
            throw new IllegalArgumentException("Name is already used: " + name);
        }
    }

    /**
     * Item at the index; null for an index past the end.
     */
    @Override
    public T get(final int index) {
        return index < size() ? super.get(index) : null;
    }

    /**
     * Item by name.
     *
     * @param name item name.
     * @return item or null.
     */
    public T get(final String name) {
        if (name != null) {
            for (final T item : this) {
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }
}
