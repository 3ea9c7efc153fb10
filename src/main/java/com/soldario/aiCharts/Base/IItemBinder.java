package com.soldario.aiCharts.Base;

/**
 * Binds a source object (series, point, annotation or custom value) to an item.
 *
 * @param <T> item type.
 */
public interface IItemBinder<T> {
    /**
     * @param source   source object.
     * @param previous item held in this slot before, null for a new slot.
     * @return bound item, the previous one reused or a new one.
     */
    T bind(Object source, T previous);
}
