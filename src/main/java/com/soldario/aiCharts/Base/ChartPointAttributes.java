package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.Hashtable;

/**
 * Visual attributes of a chart point or series.
 * 
 */
public abstract class ChartPointAttributes extends ChartElement {
    /**
     * Action codes passed to onChanged.
     */
    protected static final int ACTION_UNKNOWN = 0;
    protected static final int ACTION_PROPERTY_CHANGED = ACTION_UNKNOWN + 1;
    // default value for the point attribute.
    private static final int c_backColor = Color.WHITE;
    private static final int c_borderColor = 0;
    private static final int c_lineWidth = 2;
    private static final boolean c_showLabel = false;
    private static final Integer c_labelPadding = 4;
    private static final Alignment c_hLabelAlignment = Alignment.Center;
    private static final Alignment c_vLabelAlignment = Alignment.Center;
    /**
     * Shared instance returned by getMarkerSize wherever nothing in the chain overrides it.
     * Changing its fields affects all of those elements.
     */
    private static final Point c_markerSize = new Point(10, 10);
    // default paint element for text/border/markers
    private static final Paint c_defPaint = new Paint();
    static {
        // Shared paint returned by getTextPaint wherever no marker paint is set in the chain.
        // Changes to it reach all of those elements.
        c_defPaint.setColor(Color.WHITE);
    }

    // attribute inheritance/keeping
    private ChartPointAttributes m_baseAttributes = null;
    // custom attribute -> value
    private Hashtable<ChartCustomAttribute<?>, Object> m_customAttributes = null;

    /* copy of attributes */
    private Integer m_backColor = null;
    /**
     * Each field below is a local override, where null means unset. Getters fall back to
     * m_baseAttributes, then to the c_ default.
     */
    private Drawable m_backDraweble = null;
    private Boolean m_filterEnabled = null;
    private Drawable m_markerDraweble = null;
    private Drawable m_labelBackground = null;
    private Integer m_borderColor = null;
    private Integer m_lineWidth = null;
    private PathEffect m_pathEffect = null;

    private String m_label = null;
    private Boolean m_showLabel = null;
    private Alignment m_hLabelAlignment = null;
    private Alignment m_vLabelAlignment = null;
    private Point m_markerSize = null;
    private Integer m_labelPadding = null;

    private Object m_tag = null;
    private Paint m_markerPaint = null;
    private ChartStringFormat m_labelFormat = null;

    /**
     * Add custom attribute to series.
     * 
     * @param attribute type of attribute to add.
     * @param value value of attribute to add.
     * @param <TValue> type of attribute.
     */
    public <TValue> void setAttribute(final ChartCustomAttribute<TValue> attribute, final TValue value) {
        // The map is created lazily, so elements without custom attributes carry none.
        if (m_customAttributes == null) {
            m_customAttributes = new Hashtable<ChartCustomAttribute<?>, Object>();
        }
        // Hashtable rejects null keys and values, so a null value throws here.
        m_customAttributes.put(attribute, value);
        onChanged(ACTION_PROPERTY_CHANGED, null, value);
    }

    /**
     * Get series custom attribute.
     * 
     * @param attribute - custom attribute
     * @param <TValue> - type of custom attribute.
     * @return value of custom attribute.
     */
    @SuppressWarnings("unchecked")
    public <TValue> TValue getAttribute(final ChartCustomAttribute<TValue> attribute) {
        // Order is the local map, then the parent chain, then the attribute's own DefaultValue.
        if (m_customAttributes != null && m_customAttributes.containsKey(attribute)) {
            return (TValue) m_customAttributes.get(attribute);
        } else if (m_baseAttributes != null) {
            return m_baseAttributes.getAttribute(attribute);
        } else {
            return attribute.DefaultValue;
        }
    }

    /* Attributes (point or series) */

    /**
     * This property defines the color of the area inside a series point.
     * 
     * @return ARGB color
     */
    public int getBackColor() {
        // Goes through getLocalBackColor, not the field, so a subclass can supply a derived colour
        // before the parent chain is asked.
        final Integer value = getLocalBackColor();
        if (value == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getBackColor();
            } else {
                return c_backColor;
            }
        } else {
            return value;
        }
    }

    /**
     * Set the color of the area inside a series point.
     * 
     * @param value the back color
     */
    public void setBackColor(final Integer value) {
        if (m_backColor != value) {
            m_backColor = value;
            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Tag.
     * 
     * @param tag tag
     */
    public void setTag(final Object tag) {
        m_tag = tag;
    }

    /**
     * Get tag.
     * 
     * @return tag
     */
    public Object getTag() {
        return m_tag;
    }

    /**
     * The property allows you to specify the background for the series point.
     * 
     * @return Drawable background.
     */
    public Drawable getBackDrawable() {
        if (m_backDraweble == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getBackDrawable();
            } else {
                return null;
            }
        } else {
            return m_backDraweble;
        }
    }

    /**
     * The property allows you to specify the background for the series point.
     * 
     * @param value Drawable background.
     */
    public void setBackDrawable(final Drawable value) {
        // The old drawable is unhooked first, so it no longer forwards invalidations to the chart.
        if (m_backDraweble != value) {
            // remove callback of old object
            setDrawableCallBack(m_backDraweble, null);

            m_backDraweble = value;

            // setup callback of new object
            setDrawableCallBack(m_backDraweble, getChart());

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Get label background Drawable.
     * 
     * @return Drawable background.
     */
    public Drawable getLabelBackground() {
        if (m_labelBackground == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getLabelBackground();
            } else {
                return null;
            }
        } else {
            return m_labelBackground;
        }
    }

    /**
     * Set label background Drawable.
     * 
     * @param value Drawable background.
     */
    public void setLabelBackground(final Drawable value) {
        if (m_labelBackground != value) {
            // remove callback of old object
            setDrawableCallBack(m_labelBackground, null);

            m_labelBackground = value;

            // setup callback for new object
            setDrawableCallBack(m_labelBackground, getChart());

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Label padding.
     * 
     * @return The label padding.
     */
    public Integer getLabelPadding() {
        if (m_labelPadding == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getLabelPadding();
            } else {
                // Default padding is 4.
                return c_labelPadding;
            }
        } else {
            return m_labelPadding;
        }
    }

    /**
     * Label padding.
     * 
     * @param value padding
     */
    public void setLabelPadding(final Integer value) {
        if (m_labelPadding != value) {
            m_labelPadding = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Marker and label text paint.
     * 
     * @param value The marker and label text paint
     */
    public void setMarkerPaint(final Paint value) {
        if (m_markerPaint != value) {
            m_markerPaint = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Marker and label text paint.
     * 
     * @return text paint
     */
    public Paint getTextPaint() {
        if (m_markerPaint == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getTextPaint();
            } else {
                // Falls back to the shared white paint.
                return c_defPaint;
            }
        } else {
            return m_markerPaint;
        }
    }

    /**
     * Gets the marker's draweble.
     * 
     * @return Draweble
     */
    public Drawable getMarkerDrawable() {
        if (m_markerDraweble == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getMarkerDrawable();
            } else {
                return null;
            }
        } else {
            return m_markerDraweble;
        }
    }

    /**
     * Sets the marker drawable.
     * 
     * @param value Draweble
     */
    public void setMarkerDrawable(final Drawable value) {
        if (m_markerDraweble != value) {
            // remove callback of old object
            setDrawableCallBack(m_markerDraweble, null);

            m_markerDraweble = value;

            // setup callback for new object
            setDrawableCallBack(m_markerDraweble, getChart());

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Get marker size.
     * 
     * @return size of marker
     */
    public Point getMarkerSize() {
        if (m_markerSize == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getMarkerSize();
            } else {
                return c_markerSize;
            }
        } else {
            return m_markerSize;
        }
    }

    /**
     * Set marker size.
     * 
     * @param value marker/label size
     */
    public void setMarkerSize(final Point value) {
        if (m_markerSize != value) {
            m_markerSize = value;
            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Get label horizontal alignment.
     * 
     * @return HAlignment alignment
     */
    public Alignment getHLabelAlignment() {
        if (m_hLabelAlignment == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getHLabelAlignment();
            } else {
                return c_hLabelAlignment;
            }
        } else {
            return m_hLabelAlignment;
        }
    }

    /**
     * Set label horizontal alignment.
     * 
     * @param value HAlignment Alignment
     */
    public void setHLabelAlignment(final Alignment value) {
        if (m_hLabelAlignment != value) {
            m_hLabelAlignment = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Get label vertical alignment.
     * 
     * @return Alignment alignment
     */
    public Alignment getVLabelAlignment() {
        if (m_vLabelAlignment == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getVLabelAlignment();
            } else {
                return c_vLabelAlignment;
            }
        } else {
            return m_vLabelAlignment;
        }
    }

    /**
     * Set label vertical alignment.
     * 
     * @param value Alignment Alignment
     */
    public void setVLabelAlignment(final Alignment value) {
        if (m_vLabelAlignment != value) {
            m_vLabelAlignment = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * This property defines the color of the border (outline) of a series point.
     * 
     * @return ARGB color
     */
    public int getBorderColor() {
        if (m_borderColor == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getBorderColor();
            } else {
                return c_borderColor;
            }
        } else {
            return m_borderColor;
        }
    }

    /**
     * Define the border color for the series point.
     * 
     * @param value border color
     */
    public void setBorderColor(final Integer value) {
        if (m_borderColor != value) {
            m_borderColor = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Width of the line. Include the stroke size.
     * 
     * @return pixels
     */
    public int getLineWidth() {
        if (m_lineWidth == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getLineWidth();
            } else {
                // Default line width is 2.
                return c_lineWidth;
            }
        } else {
            return m_lineWidth;
        }
    }

    /**
     * Define the line Width for the series point. Include the border size.
     * 
     * @param value pixels
     */
    public void setLineWidth(final Integer value) {
        if (m_lineWidth != value) {
            m_lineWidth = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Set series path effect.
     * 
     * @param value effect
     */
    public void setPathEffect(final PathEffect value) {
        if (m_pathEffect != value) {
            m_pathEffect = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Get series path effect.
     * 
     * @return effect
     */
    public PathEffect getPathEffect() {
        if (m_pathEffect == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getPathEffect();
            } else {
                return null;
            }
        } else {
            return m_pathEffect;
        }
    }

    /**
     * Return flag indicating to show or not show label.
     * 
     * @return <b>true</b> - if series should show marker & label, <b>false</b> otherwise.
     */
    public boolean getShowLabel() {
        if (m_showLabel == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getShowLabel();
            } else {
                return c_showLabel;
            }
        } else {
            return m_showLabel;
        }
    }

    /**
     * Define flag for the series point. - is the point should be marker & labeled.
     * 
     * @param value show/hide flag
     */
    public void setShowLabel(final Boolean value) {
        if (m_showLabel != value) {
            m_showLabel = value;

            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Represents custom label, specified for series point.
     * 
     * @return Text
     */
    public String getLabel() {
        if (m_label == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getLabel();
            } else {
                return null;
            }
        } else {
            return m_label;
        }
    }

    /**
     * Set custom label for the series point.
     * 
     * @param value Text
     */
    public void setLabel(final String value) {
        if (m_label != value) {
            m_label = value;
            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * Define the number format which will be used for showing series point's label.
     * 
     * @return format
     */
    public String getLabelFormat() {
        final ChartStringFormat strFormat = getLabelFormatInst();
        // The pattern may come from an ancestor, since getLabelFormatInst walks the chain.
        return strFormat == null ? null : strFormat.Pattern;
    }

    /**
     * Define the number format which will be used for showing series point's label.
     * 
     * @param format The number format.
     */
    public void setLabelFormat(final String format) {
        if (format == null) {
            m_labelFormat = null;
        } else {
            // A new format object is parsed on every call, and listeners are notified even if the
            // pattern is unchanged.
            m_labelFormat = new ChartStringFormat(format);
        }
        onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, null, null);
    }

    /**
     * Get String format for further usage in code.
     * 
     * @return - current format instance.
     */
    protected ChartStringFormat getLabelFormatInst() {
        if (m_labelFormat == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.getLabelFormatInst();
            } else {
                return null;
            }
        } else {
            return m_labelFormat;
        }
    }

    /**
     * Flag - is filter should be applied to the back color.
     * 
     * @return flag
     */
    public boolean isBackFilterEnabled() {
        if (m_filterEnabled == null) {
            if (m_baseAttributes != null) {
                return m_baseAttributes.isBackFilterEnabled();
            } else {
                return false;
            }
        } else {
            return m_filterEnabled;
        }
    }

    /**
     * Change flag - is filter should be applied to the back color.
     * 
     * @param enabled true/false
     */
    public void setBackFilterEnabled(final Boolean enabled) {
        // Sets the flag without notifying listeners, unlike the other setters.
        m_filterEnabled = enabled;
    }

    /** reset state of the point attributes. */
    public void reset() {
        // custom attribute -> value
        m_customAttributes = null;

        /* copy of attributes */
        m_backColor = null;
        // Clears without notifying and without unhooking drawable callbacks. m_baseAttributes is
        // kept, so getters fall back to the parent afterward.
        m_backDraweble = null;
        m_filterEnabled = null;
        m_markerDraweble = null;
        m_labelBackground = null;
        m_borderColor = null;
        m_lineWidth = null;
        m_pathEffect = null;

        m_label = null;
        m_showLabel = null;
        m_hLabelAlignment = null;
        m_vLabelAlignment = null;
        m_markerSize = null;
        m_labelPadding = null;

        m_markerPaint = null;
        m_labelFormat = null;

        m_tag = null;
    }

    /**
     * Set base attributes.
     * 
     * @param base parent element.
     */
    protected void setBaseAttributes(final ChartPointAttributes base) {
        // Walks up through the parent for every unset property. Every getter recurses through it.
        m_baseAttributes = base;
    }

    /**
     * Get local back color.
     * 
     * @return local back color.
     */
    protected Integer getLocalBackColor() {
        return m_backColor;
    }

    /**
     * Gets representation of formatted text which should be shown for chart point.
     * 
     * @return formatted text of chart point.
     */
    protected String getFormatedLabel() {
        String result = null;
        final ChartStringFormat formatString = getLabelFormatInst();

        if (formatString != null) {
            result = formatString.toString(this);
        } else {
            // Uses only the local label, not the inherited one.
            result = m_label;
        }
        return result;
    }

    @Override
    protected void inflateAttributes(final Resources res, final String attr, final int i, final AttributeSet attrSet) {
        // Attribute names match case-insensitively. A resource value of -1 means no resource was
        // given.
        if ("background".equalsIgnoreCase(attr)) {
            final int drawable = attrSet.getAttributeResourceValue(i, -1);
            if (drawable != -1 && res != null) {
                setBackDrawable(res.getDrawable(drawable));
            }
        } else if ("filter".equalsIgnoreCase(attr)) {
            // Writes the field directly, so inflating this attribute fires no change event.
            m_filterEnabled = attrSet.getAttributeBooleanValue(i, false);
        } else if ("marker".equalsIgnoreCase(attr)) {
            final int drawable = attrSet.getAttributeResourceValue(i, -1);
            if (drawable != -1 && res != null) {
                setMarkerDrawable(res.getDrawable(drawable));
            }
        } else if ("markersize".equalsIgnoreCase(attr)) {
            // parse attribute. try handle one or two values
            final String[] pair = attrSet.getAttributeValue(i).split(",");
            final Point sz = new Point();
            if (pair.length > 1) {
                sz.x = Integer.parseInt(pair[0].trim());
                sz.y = Integer.parseInt(pair[1].trim());
            } else {
                sz.x = sz.y = Integer.parseInt(pair[0].trim());
            }
            setMarkerSize(sz);
        } else if ("showlabel".equalsIgnoreCase(attr)) {
            setShowLabel(attrSet.getAttributeBooleanValue(i, false));
        } else if ("color".equalsIgnoreCase(attr)) {
            // A value that cannot be read as an int becomes 0.
            setBackColor(attrSet.getAttributeIntValue(i, 0));
        } else if ("border".equalsIgnoreCase(attr)) {
            setBorderColor(attrSet.getAttributeIntValue(i, 0));
        } else if ("linewidth".equalsIgnoreCase(attr)) {
            setLineWidth(attrSet.getAttributeIntValue(i, 0));
        } else if ("halign".equalsIgnoreCase(attr)) {
            // valueOf is case-sensitive and throws IllegalArgumentException for names that are not
            // Alignment constants.
            setHLabelAlignment(Alignment.valueOf(attrSet.getAttributeValue(i)));
        } else if ("valign".equalsIgnoreCase(attr)) {
            setVLabelAlignment(Alignment.valueOf(attrSet.getAttributeValue(i)));
        } else {
            // Unrecognised names are looked up as registered custom attributes. Names that are
            // still unknown are ignored.
            final ChartCustomAttribute attribute = ChartCustomAttribute.findAttribute(attr);
            if (attribute != null) {
                final Object value = attribute.parse(attrSet.getAttributeValue(i));
                setAttribute(attribute, value);
            }
        }
    }

    /**
     * Rebinds only locally set drawables. Inherited drawables are bound by the element that owns
     * them.
     */
    protected void setChart(final ChartEngine value) {
        setDrawableCallBack(m_backDraweble, value);
        setDrawableCallBack(m_labelBackground, value);
        setDrawableCallBack(m_markerDraweble, value);
    }

    /**
     * Set drawable callback function.
     * 
     * @param drawable - drawable object.
     * @param value - value of drawable call back.
     */
    private static void setDrawableCallBack(final Drawable drawable, final ChartEngine value) {
        if (drawable != null) {
            if (value != null) {
                // Routes the drawable's invalidation requests to the chart engine. Null detaches
                // it.
                drawable.setCallback(value.DrawableCallback);
            } else {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Use this method only if You know what for.
     * 
     * @param action what is has been done - property change
     * @param oldValue old property value
     * @param newValue new property value
     */
    protected void onChanged(final int action, final Object oldValue, final Object newValue) {
    }
}
