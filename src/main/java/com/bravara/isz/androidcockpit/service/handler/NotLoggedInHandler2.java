package com.bravara.isz.androidcockpit.service.handler;

import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;

import java.text.MessageFormat;

/**
 * Jedes Backend-Response wird über diesen Handler geleitet. Enthält die Antwort die Fehlermeldung
 * <i>Not logged in.</i>, wird die Session invalidiert und ein Fehler an den gekapselten Handler gemeldet;
 * andernfalls wird die Antwort an diesen weitergegeben.
 */
public class NotLoggedInHandler2 implements HttpResponseHandler {

    /**
     * Shares its log tag with NotLoggedInHandler, so one log level setting controls both.
     */
    private static final String LOG_TAG = "NotLoggedInHandler";
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private HttpResponseHandler mWrappedHandler;

    public NotLoggedInHandler2(HttpResponseHandler wrappedHandler) {
        super();
        mWrappedHandler = wrappedHandler;
    }

    private String getThreadName() {
        return Thread.currentThread().getName();
    }

    @Override
    public void handleResponse(String response) {

        // No retry and no counter: every "Not logged in." response invalidates the session, then
        // reports err_NotLoggedIn. The response itself is not passed on.
        if (response.contains("Not logged in.")) {

            if (LOGD)
                Log.w(LOG_TAG, MessageFormat.format("[{0}] not-logged-in Fehler ist aufgetreten", getThreadName()));

            WebbackendAdapter.invalidateSession();
            mWrappedHandler.handleError(R.id.err_NotLoggedIn);

        } else {
            mWrappedHandler.handleResponse(response);
        }

    }

    @Override
    public void handleError(int errorCode) {
        mWrappedHandler.handleError(errorCode);
    }

}
