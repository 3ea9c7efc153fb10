/*
 * Base for parsers that turn a stored XML response string into a list of entities. getEntities
 * builds a pull parser over the string and delegates to the subclass's parse.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.util.Log;

import com.bravara.isz.androidcockpit.util.ParserUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseEntityHandler<T> {

    private static final String LOG_TAG = "BaseEntityHandler";
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private String mResponse;

    public BaseEntityHandler(String response) {
        super();
        mResponse = response;
    }

    /**
     * Never throws and never returns null. A null response or any exception during parsing yields
     * an empty list, because the results are added only after parse returns. Both cases are logged
     * only when debug logging is enabled for this tag.
     */
    public ArrayList<T> getEntities() {
        ArrayList<T> entities = new ArrayList<T>();
        try {
            if (mResponse != null) {
                entities.addAll(parse(ParserUtils.newPullParser(mResponse)));
            } else if (LOGD) {
                Log.w(LOG_TAG, "Response war null - Es erfolgt kein Parsing");
            }
        } catch (Exception e) {
            if (LOGD) {
                Log.e(LOG_TAG, "Fehler bei Antwortverarbeitung", e);
            }

        }

        return entities;
    }

    public abstract ArrayList<T> parse(XmlPullParser pullParser) throws XmlPullParserException, IOException,
            ParseException;

}
