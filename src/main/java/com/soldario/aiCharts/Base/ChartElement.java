package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Base of all chart elements. Knows its chart and how to take its settings from XML.
 */
public abstract class ChartElement {

    /**
     * Gets chart instance that holds the element.
     *
     * @return chart, null while detached.
     */
    protected abstract ChartEngine getChart();

    /**
     * Called for each nested start tag during inflation.
     *
     * @param tagName name of the nested tag.
     * @return element that takes the tag's attributes and children, null to skip the tag.
     */
    protected ChartElement inflateBeginTag(final String tagName) {
        return null;
    }

    /**
     * Called once for each attribute of the element's start tag.
     *
     * @param res      resources, may be null.
     * @param attrName attribute name.
     * @param index    index of the attribute in set.
     * @param set      attributes of the tag.
     */
    protected void inflateAttributes(final Resources res, final String attrName, final int index, final AttributeSet set) {
    }

    /**
     * Inflates this element from the start tag the parser stands on, up to its end tag.
     *
     * @param res    resources, may be null.
     * @param parser parser positioned on the start tag.
     */
    void inflate(final Resources res, final XmlPullParser parser) throws XmlPullParserException, IOException {
        final AttributeSet set = Xml.asAttributeSet(parser);
        final int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            inflateAttributes(res, parser.getAttributeName(i), i, set);
        }

        final int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
            if (type == XmlPullParser.START_TAG) {
                final ChartElement child = inflateBeginTag(parser.getName());
                if (child != null) {
                    child.inflate(res, parser);
                } else {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Skips the tag the parser stands on, with all its children.
     */
    private static void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
        }
    }
}
