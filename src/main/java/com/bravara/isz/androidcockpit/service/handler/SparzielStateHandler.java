/*
 * Parses the savings goal state response into one ContentValues row per "return" element, built
 * from that element's attributes, and reports the SparzielState content URI as its target. A
 * response that contains the marker text for a missing configuration is turned into a
 * HandlerException with a dedicated error ID before the base class checks run.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.content.ContentValues;
import android.net.Uri;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SparzielStateHandler extends BaseXmlHandler {

    private static final String X_RETURN = "return";

    public SparzielStateHandler(CallbackAdapter callback) {
        super(callback);
    }

    @Override
    public void parseCheckedExceptions(String data) throws HandlerException {
        // Checked against the raw response text, so the marker is found wherever it appears; only
        // when it is absent does the base class apply its own checks.
        if (data.contains("Keine SparzielConfiguration")) {
            throw new HandlerException("Kein Sparziel eingestellt", R.id.err_KeinSparzielKonfiguriert);
        } else {
            super.parseCheckedExceptions(data);
        }
    }

    @Override
    public ArrayList<ContentValues> parse(XmlPullParser parser) throws XmlPullParserException, IOException,
            ParseException {
        ArrayList<ContentValues> sparzielStateList = new ArrayList<ContentValues>();
        int event;
        String tagName = null;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (X_RETURN.equals(tagName)) {
                        ContentValues values = new ContentValues();
                        // The attribute reader does not advance the parser, so this loop continues
                        // from the same start tag and still visits any children.
                        values.putAll(SparzielStateParser.parse(parser));
                        sparzielStateList.add(values);
                    }
                    break;
            }
        }
        return sparzielStateList;
    }

    private static class SparzielStateParser {

        private static String FROM = "f";

        private static String UNTIL = "u";

        private static String ENERGY_ACCUMULATED = "a";

        private static String ENERGY_ESTIMATED = "e";

        private static String ENERGY_SPARZIEL = "s";

        /**
         * Maps the short attribute names to column names and keeps each value as the raw string,
         * e.g. a="12.5" becomes energy_accumulated "12.5". Attributes with other names are
         * ignored, and missing ones are simply absent from the row.
         */
        public static ContentValues parse(XmlPullParser parser) throws XmlPullParserException, IOException,
                ParseException {

            ContentValues values = new ContentValues();

            int count = parser.getAttributeCount();
            for (int index = 0; index < count; index++) {
                String key = parser.getAttributeName(index);
                if (FROM.equals(key)) {
                    values.put("from_time", parser.getAttributeValue(index));
                } else if (UNTIL.equals(key)) {
                    values.put("until_time", parser.getAttributeValue(index));
                } else if (ENERGY_ACCUMULATED.equals(key)) {
                    values.put("energy_accumulated", parser.getAttributeValue(index));
                } else if (ENERGY_ESTIMATED.equals(key)) {
                    values.put("energy_estimated", parser.getAttributeValue(index));
                } else if (ENERGY_SPARZIEL.equals(key)) {
                    values.put("energy_sparziel", parser.getAttributeValue(index));
                }
            }

            return values;

        }
    }

    @Override
    public Uri getUri() {
        return MeterDataContract.SparzielState.CONTENT_URI;
    }
}
