/*
 * Wraps another HttpResponseHandler, logging each response body or error status with the request
 * code and then passing it on unchanged.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.util.Log;

import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;

import java.text.MessageFormat;

public class ResponseLoggingHandler implements HttpResponseHandler {

    private static final String LOG_TAG = "ResponseLoggingHandler";

    /**
     * Read once when the class loads, so enabling debug logging for this tag only takes effect in
     * a new process; the messages themselves are written at warning level.
     */
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private int mRequestCode;

    private HttpResponseHandler mWrappedHandler;

    public ResponseLoggingHandler(int requestCode, HttpResponseHandler wrappedHandler) {
        mWrappedHandler = wrappedHandler;
        mRequestCode = requestCode;
    }

    @Override
    public void handleResponse(String data) {
        if (LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[R:{0}] Response: {1}", mRequestCode, data));
        }
        mWrappedHandler.handleResponse(data);
    }

    @Override
    public void handleError(int statusCode) {
        if (LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[R:{0}] Error: {1}", mRequestCode, statusCode));
        }
        mWrappedHandler.handleError(statusCode);
    }

}
