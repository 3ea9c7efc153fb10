/*
 * Decorator in front of another response handler that intercepts any response containing "Not
 * logged in.". Such a response calls the registered retry callback while this instance's counter
 * allows it. Once the counter is exhausted, it reports err_NotLoggedIn to the wrapped handler
 * instead. All other responses and every error code pass straight through. The callback must be
 * set through setRetryCallback before a not-logged-in response arrives.
 */
package com.bravara.isz.androidcockpit.service.handler;

import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;

import java.text.MessageFormat;

/**
 * Jedes Backend-Response wird über diesen Handler geleitet. Enthält die Antwort die Fehlermeldung
 * <i>Not logged in.</i>, wird für eine begrenzte Anzahl von Wiederanfragen der registrierte
 * {@link NotLoggedInRetryCallback} aufgerufen; andernfalls wird die Antwort an den gekapselten Handler weitergegeben.
 */
public class NotLoggedInHandler implements HttpResponseHandler {

    private static final String LOG_TAG = "NotLoggedInHandler";
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    /**
     * With the <= check below, this allows two retries. Counter values 0 and 1 both retry, and the
     * third not-logged-in response on the same instance is reported as an error.
     */
    private static final int MAX_RETRY = 1;

    private HttpResponseHandler mWrappedHandler;
    private NotLoggedInRetryCallback mRetryCallback = null;
    /**
     * Counts retries for this instance and is never reset. The limit therefore applies only if the
     * same instance handles the retried responses.
     */
    private int mRequestCount = 0;

    public NotLoggedInHandler(HttpResponseHandler wrappedHandler) {
        super();
        mWrappedHandler = wrappedHandler;
    }

    public void setRetryCallback(NotLoggedInRetryCallback retryCallback) {
        mRetryCallback = retryCallback;
    }

    private String getThreadName() {
        return Thread.currentThread().getName();
    }

    @Override
    public void handleResponse(String response) {

        if (response.contains("Not logged in.")) {

            // The remaining count logged here is MAX_RETRY minus the counter. Across three
            // failures it shows 1, 0, then -1 on the response that is finally reported as an
            // error.
            if (LOGD)
                Log.w(
                        LOG_TAG,
                        MessageFormat.format("[{0}] not-logged-in Fehler ist aufgetreten (noch {1} Versuche)",
                                getThreadName(), MAX_RETRY - mRequestCount));
            if (mRequestCount <= MAX_RETRY) {

                mRequestCount++;
                if (LOGD)
                    Log.w(LOG_TAG, MessageFormat.format("[{0}] Starte n\u00e4chsten Versuch", getThreadName()));

                // The counter has already been raised when this throws. The exception is outside
                // the try, so it propagates to the caller of handleResponse.
                if (mRetryCallback == null) {
                    throw new IllegalStateException("Kein Retry-Handler registriert");
                }

                // If the retry itself throws, the attempt is not counted again; the failure is
                // reported to the wrapped handler as err_NotLoggedIn.
                try {
                    mRetryCallback.handleRetry();
                } catch (Exception e) {
                    if (LOGD)
                        Log.w(LOG_TAG, MessageFormat.format("[{0}] Retry ist fehlgeschlagen", getThreadName()));
                    mWrappedHandler.handleError(R.id.err_NotLoggedIn);
                }

            } else {
                Log.e(LOG_TAG, MessageFormat.format(
                        "[{0}] not-logged-in Fehler konnte nicht behoben werden - derzeit kein Datenabgleich m\u00f6glich",
                        getThreadName()));
                mWrappedHandler.handleError(R.id.err_NotLoggedIn);
            }
        } else {
            mWrappedHandler.handleResponse(response);
        }

    }

    @Override
    public void handleError(int errorCode) {
        mWrappedHandler.handleError(errorCode);
    }

    public interface NotLoggedInRetryCallback {
        public void handleRetry();
    }

}
