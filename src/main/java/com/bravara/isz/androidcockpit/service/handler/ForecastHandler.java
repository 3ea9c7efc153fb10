/*
 * Parses the forecast response into rows for the Forecast content URI. Before the generic fault
 * check, parseCheckedExceptions looks for the backend's forecast-not-loadable text and raises its
 * own error code. parse then turns every start tag named "f" into a row. Each row holds the
 * contract number from SessionCache plus the columns the nested parser reads from that tag's
 * attributes.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.content.ContentValues;
import android.net.Uri;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ForecastHandler extends BaseXmlHandler {

    private static final String X_RETURN = "f";

    /**
     * Handler für die Verarbeitung der Forecast-Antwort vom Webbackend.
     */
    public ForecastHandler(CallbackAdapter callbackAdapter) {
        super(callbackAdapter);
    }

    @Override
    public Uri getUri() {
        return MeterDataContract.Forecast.CONTENT_URI;
    }

    /**
     * The specific check must run before super, because a response matching both checks would
     * otherwise get the generic backend-processing code. Responses without this text fall through
     * to the Fault/Exception screening.
     */
    @Override
    public void parseCheckedExceptions(String response) throws HandlerException {
        /*-
         * Ein Hinweis auf einen nicht ladbaren Forecast wird explizit als HandlerException gemeldet...
         */
        if (response.contains("Forecast f\ufffdr Vertrag")) {
            throw new HandlerException("Forecast konnte nicht geladen werden",
                    R.id.err_ForecastKonnteNichtGeladenWerden);
        }

        super.parseCheckedExceptions(response);
    }

    @Override
    public ArrayList<ContentValues> parse(XmlPullParser pullParser) throws XmlPullParserException, IOException,
            ParseException {

        ArrayList<ContentValues> forecasts = new ArrayList<ContentValues>();

        int eventType = -1;
        while ((eventType = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // The contract number is put before the parsed attributes. The nested parser never
                // writes "vertrag", so the value survives putAll.
                if (X_RETURN.equals(pullParser.getName())) {
                    ContentValues aggregation = new ContentValues();

                    /*-
                     * Feld 'vertrag' ist nicht Teil des XML, sondern wird aus dem SessionCache ergänzt...
                     */
                    aggregation.put("vertrag", SessionCache.getIszProduct().getVertragNr());

                    aggregation.putAll(AggregationParser.parse(pullParser));
                    forecasts.add(aggregation);
                }
            }
        }

        return forecasts;

    }

    /**
     * Maps the attributes ist, a, v and c of a forecast tag to interval_start_time,
     * aggregation_level, energy_in_kwh and cost_in_euro. The column for ist differs from the
     * time_of_measurement column that AggregationHandler writes.
     */
    private static class AggregationParser {

        private static String INTERVAL_START_TIME = "ist";
        private static String AGGREGATION_LEVEL = "a";
        private static String ENERGY_IN_KWH = "v";
        private static String COST_IN_EURO = "c";

        public static ContentValues parse(XmlPullParser pp) throws XmlPullParserException, IOException,
                ParseException {

            ContentValues result = new ContentValues();

            // Only the current start tag's attributes are read, and the parser is not advanced.
            // For example, a tag with only ist and v gives a row without aggregation_level and
            // cost_in_euro.
            for (int i = 0; i < pp.getAttributeCount(); i++) {
                String attrName = pp.getAttributeName(i);

                if (INTERVAL_START_TIME.equals(attrName)) {
                    result.put("interval_start_time", pp.getAttributeValue(i));
                } else if (AGGREGATION_LEVEL.equals(attrName)) {
                    result.put("aggregation_level", pp.getAttributeValue(i));
                } else if (COST_IN_EURO.equals(attrName)) {
                    result.put("cost_in_euro", pp.getAttributeValue(i));
                } else if (ENERGY_IN_KWH.equals(attrName)) {
                    result.put("energy_in_kwh", pp.getAttributeValue(i));
                }

            }

            return result;
        }

    }

}
