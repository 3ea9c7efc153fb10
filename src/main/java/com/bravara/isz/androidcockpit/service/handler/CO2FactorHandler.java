/*
 * Parses the CO2-factor response into rows for the CO2Factor content URI. Every start tag named
 * "c" becomes one ContentValues, with columns taken from that tag's attributes g, f and u. Unlike
 * the aggregation and forecast handlers, no contract number is added. Fault screening, the
 * empty-result check and the callback come from BaseXmlHandler.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.content.ContentValues;
import android.net.Uri;

import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CO2FactorHandler extends BaseXmlHandler {

    private static final String X_RETURN = "c";

    public CO2FactorHandler(CallbackAdapter callbackAdapter) {
        super(callbackAdapter);
    }

    @Override
    public Uri getUri() {
        return MeterDataContract.CO2Factor.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentValues> parse(XmlPullParser pullParser) throws XmlPullParserException, IOException,
            ParseException {

        ArrayList<ContentValues> aggregations = new ArrayList<ContentValues>();

        int eventType = -1;
        // Scans to END_DOCUMENT and matches "c" at any depth; all other tags are ignored.
        while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (X_RETURN.equals(pullParser.getName())) {
                    ContentValues aggregation = new ContentValues();

                    aggregation.putAll(CO2FactorParser.parse(pullParser));
                    aggregations.add(aggregation);
                }
            }
        }

        return aggregations;

    }

    private static class CO2FactorParser {

        private static final String CO2_GRAMM_JE_KWH = "g";
        private static final String FROM = "f";
        private static final String UNTIL = "u";

        public static ContentValues parse(XmlPullParser pp) throws XmlPullParserException, IOException,
                ParseException {

            ContentValues result = new ContentValues();

            // Reads only the current start tag's attributes and does not move the parser. For
            // example, a tag carrying just g and f yields co2_gramm_je_kwh and from_time, with no
            // until_time column. Unknown attributes are dropped, and values stay strings.
            for (int i = 0; i < pp.getAttributeCount(); i++) {
                String attrName = pp.getAttributeName(i);

                if (CO2_GRAMM_JE_KWH.equals(attrName)) {
                    result.put("co2_gramm_je_kwh", pp.getAttributeValue(i));
                } else if (FROM.equals(attrName)) {
                    result.put("from_time", pp.getAttributeValue(i));
                } else if (UNTIL.equals(attrName)) {
                    result.put("until_time", pp.getAttributeValue(i));
                }
            }

            return result;
        }

    }

}
