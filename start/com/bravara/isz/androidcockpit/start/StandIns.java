package com.bravara.isz.androidcockpit.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.bravara.isz.androidcockpit.localmeter.upnp.CustomUPnPService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Instant;

import standin.backend.BackendServer;
import standin.meter.MeterStandIn;

/**
 * Starts the stand-ins of stubs/servers on loopback, points the app's settings at them and does
 * the host's part that Robolectric leaves out: it creates the UPnP service the app binds.
 * Users: max.mustermann/sonne123 (EKP), erika.musterfrau/mond456 (VIP).
 */
public final class StandIns {

    public static BackendServer backend;

    public static MeterStandIn meters;

    private static String backendHost;

    private static ServiceController<CustomUPnPService> upnp;

    private StandIns() {
    }

    public static synchronized void start(Application app) throws Exception {
        hostAsyncTasks(app);
        // A device's clock shows the real time, as SQLite's timestamps do; Robolectric's starts elsewhere.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        if (backend == null) {
            backend = new BackendServer();
            backendHost = backend.start(0);
        }
        // IszUris reads the host once, when it is first loaded.
        System.setProperty("isz.backend.host", backendHost);
    }

    /** Two meters and a foreign device on 127.0.0.2-4 port 80; the UPnP service searches them. */
    public static synchronized void startMeters(Application app) throws Exception {
        if (meters == null) {
            meters = MeterStandIn.start(0, MeterStandIn.meter("127.0.0.2", "yello:wiki2std:Strom"),
                    MeterStandIn.meter("127.0.0.3", "enbw:wiki1std:Waermepumpe_Strom"),
                    MeterStandIn.foreign("127.0.0.4", "Example Networks"));
        }
        System.setProperty("cling.search.address", meters.getSearchAddress());
        bindUpnp(app);
    }

    /**
     * As Android's ActivityThread does when it binds an app that targets API 12 or lower:
     * AsyncTask.execute uses the thread pool (PowerActivity's two endless tasks need that).
     */
    public static void hostAsyncTasks(Application app) {
        if (app.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Robolectric creates no service for bindService: create the real one and hand on its binder. */
    public static void bindUpnp(Application app) {
        if (upnp != null) {
            upnp.destroy();
        }
        upnp = Robolectric.buildService(CustomUPnPService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomUPnPService.class),
                upnp.get().onBind(new Intent(app, CustomUPnPService.class)));
    }
}
