/*
 * Parses the current month's peak-power response into rows for the MaxPowerCurrentMonth content
 * URI. Every start tag named "p" becomes one row built from its t and v attributes, and no
 * contract number is added. The BaseXmlHandler template supplies fault screening, the empty-result
 * error and the callback.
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

public class MaxPowerCurrentMonthHandler extends BaseXmlHandler {

    private static final String X_RETURN = "p";

    public MaxPowerCurrentMonthHandler(CallbackAdapter callbackAdapter) {
        super(callbackAdapter);
    }

    @Override
    public Uri getUri() {
        return MeterDataContract.MaxPowerCurrentMonth.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentValues> parse(XmlPullParser pullParser) throws XmlPullParserException, IOException,
            ParseException {

        ArrayList<ContentValues> maxValues = new ArrayList<ContentValues>();

        int eventType = -1;
        // Reads to END_DOCUMENT. A "p" tag at any depth counts, and all other tags are skipped.
        while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (X_RETURN.equals(pullParser.getName())) {
                    ContentValues maxPower = new ContentValues();
                    maxPower.putAll(MaxPowerValueParser.parse(pullParser));
                    maxValues.add(maxPower);
                }
            }
        }

        return maxValues;

    }

    private static class MaxPowerValueParser {

        private static String TIME_OF_MEASUREMENT = "t";
        private static String VALUE_IN_WATT = "v";

        public static ContentValues parse(XmlPullParser pp) throws XmlPullParserException, IOException,
                ParseException {

            ContentValues result = new ContentValues();

            // Only t and v are kept, as the strings time_of_measurement and value_in_watt. A "p"
            // tag with neither attribute still yields an empty row in the list, so it does not
            // trigger the empty-result error.
            for (int i = 0; i < pp.getAttributeCount(); i++) {
                String attrName = pp.getAttributeName(i);

                if (TIME_OF_MEASUREMENT.equals(attrName)) {
                    result.put("time_of_measurement", pp.getAttributeValue(i));
                } else if (VALUE_IN_WATT.equals(attrName)) {
                    result.put("value_in_watt", pp.getAttributeValue(i));
                }
            }

            return result;
        }

    }

}
