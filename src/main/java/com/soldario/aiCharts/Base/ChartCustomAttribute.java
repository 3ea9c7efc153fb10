package com.soldario.aiCharts.Base;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Attribute that a chart type reads from points and series, beyond the common ones.
 * Every instance registers under its name, so XML inflation can find it.
 *
 * @param <T> value type.
 */
public abstract class ChartCustomAttribute<T> {
    /** Registered attributes by lower case name. */
    private static final Hashtable<String, ChartCustomAttribute<?>> c_attributes = new Hashtable<String, ChartCustomAttribute<?>>();

    /** Value used when neither the element nor its parents set one. */
    public final T DefaultValue;

    /**
     * Creates and registers an attribute. A later one with the same name replaces it in the lookup.
     *
     * @param name         name used in XML.
     * @param defaultValue default value.
     */
    protected ChartCustomAttribute(final String name, final T defaultValue) {
        DefaultValue = defaultValue;
        c_attributes.put(name.toLowerCase(Locale.US), this);
    }

    /**
     * Converts the XML text of the attribute.
     *
     * @param value XML text.
     * @return value.
     */
    public abstract T parse(String value);

    /**
     * Finds a registered attribute, ignoring case.
     *
     * @param name attribute name.
     * @return attribute or null if unknown.
     */
    public static ChartCustomAttribute<?> findAttribute(final String name) {
        return name == null ? null : c_attributes.get(name.toLowerCase(Locale.US));
    }
}
