/*
 * Handles requests whose response carries no data: parsing always yields the same empty list, no
 * content URI is given, and an empty-result error is dropped instead of being passed to the base
 * handler.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.content.ContentValues;
import android.net.Uri;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VoidHandler extends BaseXmlHandler {

    /**
     * Created once per handler and returned by every parse call.
     */
    private final ArrayList<ContentValues> EMPTY_LIST = new ArrayList<ContentValues>(0);

    public VoidHandler(CallbackAdapter callback) {
        super(callback);
    }

    @Override
    public ArrayList<ContentValues> parse(XmlPullParser parser) throws XmlPullParserException, IOException,
            ParseException {
        return EMPTY_LIST;
    }

    @Override
    public void handleError(int statusCode) {
        // An empty result is expected here and is not reported as an error
        if (statusCode != R.id.err_EmptyResult) {
            super.handleError(statusCode);
        }
    }

    @Override
    public Uri getUri() {
        return null;
    }
}
