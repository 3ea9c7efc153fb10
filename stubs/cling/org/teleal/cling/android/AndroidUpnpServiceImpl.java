/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Bindable Android service that owns the configuration, the registry and the control point.
 */
public class AndroidUpnpServiceImpl extends Service {

    protected AndroidUpnpServiceConfiguration configuration;
    protected Registry registry;
    protected ControlPoint controlPoint;

    protected final Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        configuration = createConfiguration((WifiManager) getSystemService(Context.WIFI_SERVICE));
        registry = new Registry();
        controlPoint = new ControlPoint(configuration, registry);
    }

    /**
     * Subclasses replace the configuration here, before registry and control point are built.
     */
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        configuration.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        public Registry getRegistry() {
            return registry;
        }

        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }
}
