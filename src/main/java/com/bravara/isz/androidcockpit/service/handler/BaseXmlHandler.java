/*
 * Template for HTTP response handlers. handleResponse screens the raw text for faults, lets the
 * subclass parse it, and passes the rows with the subclass's URI to the CallbackAdapter. Every
 * failure is turned into an error code and reported through handleError before the callback runs.
 * In that case the callback receives an empty list.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.util.ParserUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Templatemethod Pattern. Parse-Methode muss für eine bestimmte Nutzdatenklasse, die über den Response transportiert
 * wird, überschrieben werden (siehe z.B. {@link AggregationHandler})
 * 
 */
public abstract class BaseXmlHandler implements HttpResponseHandler {

    private static final String LOG_TAG = "BaseXmlHandler";
    /**
     * Both flags are read once at class load, so changing the log level later does not affect this
     * class.
     */
    private static final boolean LOGE = Log.isLoggable(LOG_TAG, Log.ERROR);
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private CallbackAdapter mCallbackAdapter;

    public BaseXmlHandler(CallbackAdapter callbackAdapter) {
        mCallbackAdapter = callbackAdapter;
    }

    /**
     * Any occurrence of "Fault" or "Exception" anywhere in the text counts as a fault. The message
     * is the text from the start of "<soap:Fault>" up to, but not including, "</soap:Fault>". If
     * either tag is absent, substring throws a runtime exception, which handleResponse reports as
     * a processing error.
     */
    public void parseCheckedExceptions(String response) throws HandlerException {
        if (response.contains("Fault") || response.contains("Exception")) {
            /*- 
             * Vollständige Antwort in die Logs, im Fehler nur der SOAP-Fault-Ausschnitt...
             */
            if (LOGD)
                Log.e(LOG_TAG, "FAULT-RESPONSE: " + response);
            String faultMessage = response.substring(response.indexOf("<soap:Fault>"),
                    response.indexOf("</soap:Fault>"));
            throw new HandlerException(faultMessage, R.id.err_tech_BackendProcessing);
        }
    }

    @Override
    public void handleResponse(String response) {
        /*-
         * Der Callback wird auch im Fehlerfall aufgerufen, dann mit leerer Liste...
         */
        List<ContentValues> values = new ArrayList<ContentValues>();

        try {
            parseCheckedExceptions(response);
            // values is filled only after parse returns, so it is either complete or still empty
            // when an exception is caught.
            values.addAll(parse(ParserUtils.newPullParser(response)));

            // A well-formed response without any matching tags is reported as an error rather than
            // passed on as an empty result.
            if (values.size() == 0) {
                throw new HandlerException("Leere R\u00fcckgabe", R.id.err_EmptyResult);
            }

        } catch (HandlerException e) {
            if (LOGE)
                Log.e(LOG_TAG, "Antwort enthielt fachlichen Fehler oder Fault: " + e.getMessage());
            handleError(e.getErrorCode());
        } catch (Exception e) {
            if (LOGE)
                Log.e(LOG_TAG, "Fehler bei der Antwortverarbeitung aufgetreten", e);
            handleError(R.id.err_tech_ResponseProcessing);
        }

        mCallbackAdapter.handleCallback(getUri(), values);
    }

    public abstract Uri getUri();

    public abstract ArrayList<ContentValues> parse(XmlPullParser pullParser) throws XmlPullParserException,
            IOException, ParseException;

    @Override
    public void handleError(int errorCode) {
        Log.e(LOG_TAG, "Fehler bei Antwortverarbeitung: " + errorCode);
        mCallbackAdapter.handleError(errorCode);
    }

}
