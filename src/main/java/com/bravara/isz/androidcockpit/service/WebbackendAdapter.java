/*
 * Sends XML request templates to the cockpit web backend. executeRequest creates a response
 * handler for the request code, then calls initWebbackendSession so that one thread logs in with
 * the SSO id and stores the ISZ product in SessionCache while other threads wait. It then fills
 * the template string resource with the Intent extras plus SSO id, contract number and product
 * type. Finally it posts the request and routes the response through logging and not-logged-in
 * handlers to the callback. sessionActive and initializerLock are static state shared by all
 * callers, and invalidateSession resets both.
 */
package com.bravara.isz.androidcockpit.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.authentication.SsoIdManager;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.domain.Product;
import com.bravara.isz.androidcockpit.httpcomm.HttpCommunicator;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.service.handler.NotLoggedInHandler2;
import com.bravara.isz.androidcockpit.service.handler.ProductsHandler;
import com.bravara.isz.androidcockpit.service.handler.ResponseHandlerChainFactory;
import com.bravara.isz.androidcockpit.service.handler.ResponseLoggingHandler;

import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public final class WebbackendAdapter {

    /**
     * These placeholder tokens appear literally in the request templates and are also used as
     * Intent extra keys, so createRequest replaces each token with the extra stored under it.
     */
    public static final String START_DATE = "@@startDate@@";

    public static final String END_DATE = "@@endDate@@";


    /**
     * Intent extra key holding the string resource id of the request template.
     */
    public static final String REQUEST_CODE = "requestCode";

    public static final String AGGREGATION_LEVEL = "@@aggregationLevel@@";

    public static final String VALUE_IN_KWH = "@@valueInKwh@@";

    private static final String LOG_TAG = "WebbackendAdapter";

    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private static ReentrantLock initializerLock;

    private static ResponseHandlerChainFactory handlerFactory;

    /**
     * Set to true after a login that found an ISZ product; executeRequest sends requests only
     * while it is true.
     */
    private static volatile AtomicBoolean sessionActive = new AtomicBoolean(false);


    /**
     * Request templates keyed by resource id, shared across threads through a synchronized map.
     */
    private static Map<Integer, String> cachedSoapRequests;

    static {

        initializerLock = new ReentrantLock(true);

        handlerFactory = new ResponseHandlerChainFactory();

        cachedSoapRequests = Collections.synchronizedMap(new HashMap<Integer, String>());
    }

    private WebbackendAdapter() {
    }

    /**
     * Clears the SSO id and the session flag and installs a new lock, so the next executeRequest
     * logs in again.
     */
    public static void invalidateSession() {
        SsoIdManager.getInstance().invalidateSsoId();
        sessionActive.set(false);
        initializerLock = new ReentrantLock(true);
    }

    /**
     * Fails with IllegalStateException, leaving sessionActive false, when login returns no
     * products or none of type "ISZ"; otherwise the first ISZ product is stored in SessionCache.
     */
    private static void executeInitSequence(Context context) {
        if(LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[{0}]Initialisiere Kommunikationsstrecke zu cockpit-webbackend", getThreadName()));
        }
        String ssoId = SsoIdManager.getInstance().getSsoId();
        if(LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[{0}] SsoId ermittelt", getThreadName()));
        }
        List<Product> product = login(context, ssoId);
        if (product.size() > 0) {
            sessionActive.set(true);
        }
        else {
            throw new IllegalStateException("Keine Produkte gefunden");
        }
        Product iszProd = null;
        for (Product p : product) {
            if ("ISZ".equals(p.getProductType())) {
                iszProd = p;
                break;
            }
        }
        if (null == iszProd) {
            sessionActive.set(false);
            throw new IllegalStateException("Kein ISZ-Produkt gefunden");
        }

        SessionCache.setIszProduct(iszProd);
        if(LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[{0}] Initialisierung abgeschlossen", getThreadName()));
        }
    }

    /**
     * Only the thread that wins tryLock runs the login. Others block in lock() until it releases,
     * and release it at once. tryLock ignores the lock's fairness setting.
     */
    private static void initWebbackendSession(Context context) {
        if (false == sessionActive.get()) {
            // A local copy ensures that this thread unlocks the same lock it acquired, even if
            // invalidateSession replaces the field in the meantime.
            final ReentrantLock lock = initializerLock;
            boolean acquired = lock.tryLock();
            if (LOGD) {
                Log.w(LOG_TAG, MessageFormat.format("[{0}] tried lock acquiring, current holdCount: {1}", getThreadName(), initializerLock.getHoldCount()));
            }
            if (acquired) {
                if (LOGD) {
                    Log.w(LOG_TAG, MessageFormat.format("[{0}] lock acquired, current holdCount: {1}", getThreadName(), initializerLock.getHoldCount()));
                }
                try {
                    executeInitSequence(context);
                }
                finally {
                    if (LOGD) {
                        Log.w(LOG_TAG, MessageFormat.format("[{0}] unlocking initializerLock, current holdCount: {1}", getThreadName(), initializerLock.getHoldCount()));
                    }
                    lock.unlock();
                }
            }
            else {
                if(LOGD) {
                    Log.w(LOG_TAG, MessageFormat.format("[{0}] Initialisierung der Kommunikationsstrecke erfolgt gerade in anderem Thread. LockCount: {1}",
                        getThreadName(), initializerLock.getHoldCount()));
                }
                // Locking and then unlocking only waits for the initializing thread to finish;
                // sessionActive then shows whether that thread succeeded.
                lock.lock();
                lock.unlock();
            }
        }
        else {
            if(LOGD) {
                Log.w(LOG_TAG, MessageFormat.format("[{0}] Kommunikationsstrecke zu cockpit-webbackend ist bereits initialisiert", getThreadName()));
            }
        }
    }

    private static HttpUriRequest createRequest(int requestCode, Bundle replacementList, URI uri) {
        String request = null;
        if (cachedSoapRequests.containsKey(requestCode)) {
            request = cachedSoapRequests.get(requestCode);
        }
        else {
            request = IszApplication.getIszResources().getString(requestCode);
            cachedSoapRequests.put(requestCode, request);
        }

        // fill the placeholders of the request template
        for (String key : replacementList.keySet()) {
            Object value = replacementList.get(key);
            if (value instanceof String) {
                request = request.replace(key, (String) value);
            }
        }
        
        if(LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[{1}] Sending: {0}", request, getThreadName()));
        }

        HttpPost httpPost = new HttpPost();
        StringEntity entity;
        try {
            // The filled template is sent as a text/xml UTF-8 body.
            entity = new StringEntity(request, "UTF-8");
            entity.setContentType("text/xml");
            httpPost.addHeader(entity.getContentType());
            httpPost.setURI(uri);
            httpPost.setEntity(entity);
        }
        catch (UnsupportedCharsetException e) {
            throw new IllegalStateException(e);
        }
        return httpPost;
    }

    private static String getThreadName() {
        Thread thread = Thread.currentThread();
        return thread.getName();
    }

    private static List<Product> login(Context context, String ssoId) {
        if(LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[{0}] Login", getThreadName()));
        }
        PackageManager packageManager = context.getPackageManager();
        String version;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        }
        catch (NameNotFoundException e) {
            if (LOGD) {
                Log.e(LOG_TAG, "Version kann nicht ausgelesen werden", e);
            }
            version = "0";
        }

        Bundle b = new Bundle();
        b.putString("@@ssoID@@", SsoIdManager.getInstance().getSsoId());
        b.putString("@@appVersion@@", version);
        String response = HttpCommunicator.sync(createRequest(R.string.req_login, b, IszUris.getAndroidCockpitServiceURI()));
        return new ProductsHandler(response).getEntities();
    }

    /**
     * Throws if the Intent has no REQUEST_CODE. If handler creation or login fails, the failure is
     * logged and reported to the handler as err_SessionNotInitialized, and the request is then
     * sent only if sessionActive is true.
     */
    public static void executeRequest(Context context, CallbackAdapter callback, Intent msg) {
        int requestCode = msg.getIntExtra(WebbackendAdapter.REQUEST_CODE, -1);
        if (requestCode == -1) {
            throw new IllegalArgumentException("Kein RequestCode angegeben");
        }

        if(LOGD) {
            Log.w(LOG_TAG, MessageFormat.format("[{1}] [R:{0}] F\u00fchre Zugriff auf Webbackend aus", requestCode, getThreadName()));
        }
        HttpResponseHandler responseHandler = null;
        try {
            responseHandler = handlerFactory.createResponseHandler(requestCode, callback);
            initWebbackendSession(context);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, MessageFormat.format("[{1}] [R:{0}] Zugriff schlug fehl", requestCode, getThreadName()), e);
            if (null != responseHandler) {
                responseHandler.handleError(R.id.err_SessionNotInitialized);
            }
            else {
                Log.w(LOG_TAG, "Fehlerbehandlungsroutine ist nicht korrekt initialisiert");
            }
        }

        boolean isSessionActive = sessionActive.get();
        if (true == isSessionActive) {
            // These extras fill the session placeholders in the template together with the
            // caller's own extras; msg itself is modified.
            msg.putExtra("@@ssoID@@", SsoIdManager.getInstance().getSsoId());
            msg.putExtra("@@vertragNr@@", SessionCache.getIszProduct().getVertragNr());
            msg.putExtra("@@productType@@", SessionCache.getIszProduct().getProductType());
            HttpUriRequest request = createRequest(requestCode, msg.getExtras(), IszUris.getAndroidCockpitServiceURI());
            // The response passes through ResponseLoggingHandler, then NotLoggedInHandler2, then
            // the handler created for the request code.
            NotLoggedInHandler2 responseHandler2 = new NotLoggedInHandler2(responseHandler);
            HttpCommunicator.async(request, new ResponseLoggingHandler(requestCode, responseHandler2));
        }
        else {
            if(LOGD) {
                Log.w(LOG_TAG, MessageFormat.format("[{1}] [R:{0}] Session nicht aktiv. Request wurde nicht abgesetzt", requestCode, getThreadName()));
            }
        }
    }

}
