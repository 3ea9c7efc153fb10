package com.bravara.isz.androidcockpit.service;

import android.content.Context;
import android.content.Intent;

import com.bravara.isz.androidcockpit.httpcomm.HttpCommunicator;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Verwaltet Ausführung von Requests auf der Webbackend-Schnittstelle. Die Requests werden über einen Thread-Pool
 * ausgeführt; je Request wird ein Lock registriert.
 */
public final class WebbackendSessionManager {

    /**
     * Source of request ids; getAndIncrement gives each WebbackendRequest a distinct id, counting
     * up from 0.
     */
    private static AtomicLong idCounter = new AtomicLong(0);
    /**
     * Keyed by request id; synchronized because requests are registered from whichever thread
     * calls executeRequest.
     */
    private static Map<Long, ReentrantLock> incomingLocks = Collections
            .synchronizedMap(new HashMap<Long, ReentrantLock>());
    /**
     * At most five requests run at once; further ones wait in the executor's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    private static Collection<WebbackendRequest> requests = Collections
            .synchronizedCollection(new ArrayList<WebbackendRequest>());

    /**
     * Shared by all retries; resetRetryHandler swaps the instance under the class lock.
     */
    static RetryHandler mRetryHandler = new RetryHandler();

    public static synchronized void resetRetryHandler() {
        mRetryHandler = new RetryHandler();
    }

    /**
     * The request and its lock are registered before the request is handed to the pool, so the map
     * entry exists by the time run() starts.
     */
    protected static void executeRequest(Context context, CallbackAdapter callbackAdapter,
            Intent requestIntent) {
        WebbackendRequest request = new WebbackendRequest(context, callbackAdapter, requestIntent);
        requests.add(request);

        ReentrantLock lock = new ReentrantLock();
        incomingLocks.put(request.mId, lock);
        executor.execute(request);

        // The calling thread takes the request's lock after submitting; run() itself never touches
        // this lock.
        lock.lock();
    }

    /**
     * Handler für Retries, der verhindert, dass die Session bei parallelen Retries mehrfach invalidiert wird.
     */
    static class RetryHandler {

        /**
         * One per RetryHandler instance; replacing the handler through resetRetryHandler brings a
         * new lock, so the next expired session is invalidated again.
         */
        private ReentrantLock invalidateSessionLock = new ReentrantLock();

        /**
         * Invalidiert die Session höchstens einmal und startet den Request erneut.
         */
        public void handleRetry(Context context, HttpUriRequest request, HttpResponseHandler handler) {

            // tryLock does not wait and the lock is not released here, so only the first caller
            // on this handler, or later calls on that same thread, invalidate the session.
            if (invalidateSessionLock.tryLock()) {
                WebbackendAdapter.invalidateSession();
            }

            // The request is resent in every case, whether or not this call invalidated the
            // session.
            HttpCommunicator.async(request, handler);
        }

    }

    /**
     * Hilfsklasse für den Aufruf der Webbackend-Schnittstelle über den Executor.
     */
    private static class WebbackendRequest implements Runnable {

        final long mId = idCounter.getAndIncrement();
        final CallbackAdapter mCallbackAdapter;
        final Intent mRequestIntent;
        final Context mContext;

        public WebbackendRequest(Context context, CallbackAdapter callbackAdapter, Intent requestIntent) {
            this.mCallbackAdapter = callbackAdapter;
            this.mRequestIntent = requestIntent;
            this.mContext = context;
        }

        @Override
        public void run() {
            try {
                WebbackendAdapter.executeRequest(mContext, mCallbackAdapter, mRequestIntent);
            }
            finally {
                // A finished request drops its entries, and with them its lock and Context.
                requests.remove(this);
                incomingLocks.remove(mId);
            }
        }

    }
}
