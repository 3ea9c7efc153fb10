/*
 * Turns a backend XML response into meter-data rows for the content URI returned by getUri. The
 * inherited handleResponse calls parse. parse walks the whole document with the pull parser, and
 * every start tag named "a" yields one ContentValues. Each row gets the contract number from
 * SessionCache first, then the columns that AggregationParser reads from that same tag's
 * attributes. An empty list returned here becomes an empty-result error in BaseXmlHandler.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.content.ContentValues;
import android.net.Uri;

import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AggregationHandler extends BaseXmlHandler {

    private static final String X_RETURN = "a";

    public AggregationHandler(CallbackAdapter callbackAdapter) {
        super(callbackAdapter);
    }

    @Override
    public Uri getUri() {
        return MeterDataContract.MeterData.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentValues> parse(XmlPullParser pullParser) throws XmlPullParserException, IOException,
            ParseException {

        ArrayList<ContentValues> aggregations = new ArrayList<ContentValues>();

        // The loop reads until END_DOCUMENT. Tags with other names are skipped, and an "a" tag at
        // any nesting depth is matched.
        int eventType = -1;
        while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (X_RETURN.equals(pullParser.getName())) {
                    ContentValues aggregation = new ContentValues();

                    /*-
                     * Feld 'vertrag' ist nicht Teil des XML, sondern wird aus dem SessionCache ergänzt...
                     */
                    aggregation.put("vertrag", SessionCache.getIszProduct().getVertragNr());

                    // The parser still sits on the start tag here, so its attributes are readable,
                    // and the nested parser does not advance it. That parser never writes
                    // "vertrag", so putAll cannot overwrite the contract number.
                    aggregation.putAll(AggregationParser.parse(pullParser));
                    aggregations.add(aggregation);
                }
            }
        }

        return aggregations;

    }

    private static class AggregationParser {

        /**
         * These are the XML attribute names. Each one maps to one column, and any attribute not
         * listed here is dropped.
         */
        private static String INTERVAL_START_TIME = "ist";
        private static String INTERVAL_TYPE = "it";
        private static String COST_HT = "htc";
        private static String COST_NT = "ntc";
        private static String COST_GP = "gpc";
        private static String ENERGY_HT = "hte";
        private static String ENERGY_NT = "nte";

        public static ContentValues parse(XmlPullParser pp) throws XmlPullParserException, IOException,
                ParseException {

            ContentValues result = new ContentValues();

            // Values are stored as the strings read, with no conversion. For example, a tag
            // carrying only it and htc gives aggregation_level and ht_cost_in_cents. A tag with no
            // attributes gives an empty map, so its row holds only vertrag.
            for (int i = 0; i < pp.getAttributeCount(); i++) {
                String attrName = pp.getAttributeName(i);

                if (INTERVAL_START_TIME.equals(attrName)) {
                    result.put("time_of_measurement", pp.getAttributeValue(i));
                } else if (INTERVAL_TYPE.equals(attrName)) {
                    result.put("aggregation_level", pp.getAttributeValue(i));
                } else if (COST_HT.equals(attrName)) {
                    result.put("ht_cost_in_cents", pp.getAttributeValue(i));
                } else if (ENERGY_HT.equals(attrName)) {
                    result.put("ht_energy_in_kwh", pp.getAttributeValue(i));
                } else if (COST_NT.equals(attrName)) {
                    result.put("nt_cost_in_cents", pp.getAttributeValue(i));
                } else if (ENERGY_NT.equals(attrName)) {
                    result.put("nt_energy_in_kwh", pp.getAttributeValue(i));
                } else if (COST_GP.equals(attrName)) {
                    result.put("gp_cost_in_cents", pp.getAttributeValue(i));
                }

            }

            return result;
        }

    }

}
