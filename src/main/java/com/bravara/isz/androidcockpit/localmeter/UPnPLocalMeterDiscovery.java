/*
 * Finds smart electricity meters on the local network through a UPnP service bound to the host
 * activity. Binding is asynchronous: once the service connects, a registry listener is added. Each
 * remote device whose manufacturer string matches the "company:type:purpose" meter format becomes
 * a ZaehlerAdapter, which is identified over HTTP, added to the inherited meter list and
 * announced. startMeterDiscovery binds and resumes the registry only while that list is empty.
 * stopMeterDiscovery removes the listener, pauses the registry and unbinds, and
 * startNewMeterDiscovery empties the list and sends a fresh search.
 */
package com.bravara.isz.androidcockpit.localmeter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.bravara.isz.androidcockpit.localmeter.upnp.CustomUPnPService;

import java.text.MessageFormat;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * Diese Klasse erstellt eine dynamische Liste aller im WLAN verfuegbaren intelligenten Stromzaehler
 */
public class UPnPLocalMeterDiscovery extends AbstractLocalMeterDiscovery {

    private static final String LOG_TAG = "LocalMeterDiscover";

    /**
     * Evaluated once when the class loads, so changing the log level later has no effect on these
     * debug lines.
     */
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private AndroidUpnpService mUPnPService = null;

    /**
     * The service field is set and cleared only by these callbacks; the methods below check it for
     * null because binding completes after bindService returns.
     */
    private ServiceConnection mUpnpserviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mUPnPService = (AndroidUpnpService) service;
            if (LOGD) Log.d(LOG_TAG, "Suche lokalen Z\u00e4hler...");
            // On a first connection the listener is registered here, since startMeterDiscovery
            // found no service to register it with.
            mUPnPService.getRegistry().addListener(mRegistryListener);
        }

        public void onServiceDisconnected(ComponentName className) {
            mUPnPService = null;
        }
    };

    private DefaultRegistryListener mRegistryListener = new DefaultRegistryListener() {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            super.remoteDeviceDiscoveryStarted(registry, device);

            String maker = null;

            if (device.getDetails() != null
                    && device.getDetails().getManufacturerDetails() != null) {
                maker = device.getDetails().getManufacturerDetails().getManufacturer();
            }

            // Only a manufacturer string of exactly three colon-separated known parts passes, such
            // as "yello:wiki2std:Strom"; a device without manufacturer details gives null and is
            // skipped.
            if (ZaehlerAdapter.isIntelligenterStromzaehler(maker)) {

                String host = device.getDetails().getPresentationURI().getHost();

                if (LOGD) {
                    Log.d(LOG_TAG, MessageFormat.format("{0} entdeckt. Initialisiere ZaehlerAdapter mit IP {1}",
                        device.getDetails().getFriendlyName(), host));
                }

                // initIdentificationDetails makes a synchronous HTTP request, so this callback
                // waits for it before the adapter is stored.
                ZaehlerAdapter zaehlerAdapter = new ZaehlerAdapter(host);
                zaehlerAdapter.initIdentificationDetails(maker);
                // Stored before notifying, so the meter list already holds the adapter when the
                // notification is passed on.
                mZaehlerAdapters.add(zaehlerAdapter);

                callOnMeterDiscovered(zaehlerAdapter);
            }
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device,
                final Exception ex) {
            if (LOGD) Log.w(LOG_TAG, "Discovery Failed: " + device.getDisplayString());
        }
    };

    @Override
    public void stopMeterDiscovery() {
        if (LOGD) Log.d(LOG_TAG, "onPause");
        // Without a connected service, nothing is unregistered; a binding still waiting for its
        // connection is released all the same.
        if (mUPnPService != null) {
            mUPnPService.getRegistry().removeListener(mRegistryListener);
            mUPnPService.getRegistry().pause();
        }

        // unbindService throws IllegalArgumentException when the connection is not bound; that
        // case is only logged.
        try {
            mHostActivity.unbindService(mUpnpserviceConnection);
        } catch (Exception ex) {
            if (LOGD) Log.w(LOG_TAG, "Service war noch nicht gebunden");
        }
    }

    @Override
    public void startMeterDiscovery() {
        if (LOGD) Log.d(LOG_TAG, "onResume");

        // If any meter is already known, binding and searching are skipped entirely.
        boolean startSearching = mZaehlerAdapters.size() <= 0;

        if (startSearching) {
            mHostActivity
                    .bindService(new Intent(mHostActivity, CustomUPnPService.class), mUpnpserviceConnection,
                            Context.BIND_AUTO_CREATE);
            if (mUPnPService != null) {
                // The listener is re-added only when the registry has no listeners at all; resume
                // undoes the pause done in stopMeterDiscovery.
                if (mUPnPService.getRegistry().getListeners().size() == 0) {
                    mUPnPService.getRegistry().addListener(mRegistryListener);
                }
                mUPnPService.getRegistry().resume();
            }
        } else if (LOGD) {
            Log.d(LOG_TAG, "Es sind bereits Z\u00e4hler bekannt");
        }
    }

    @Override
    public void startNewMeterDiscovery() {
        if (LOGD) Log.d(LOG_TAG, "startNewMeterDiscovery");
        // Emptying the list also lets the next startMeterDiscovery bind and search again; without
        // a connected service, nothing else happens here.
        mZaehlerAdapters.clear();

        /* Suche nach Geraeten vom Typ InternetGatewayDevice */
        if (mUPnPService != null) {
            // Search responses are reported through the registry, so they reach mRegistryListener
            // only while it is registered.
            mUPnPService.getControlPoint().search(
                    new UDADeviceTypeHeader(new UDADeviceType("InternetGatewayDevice")));
        }

    }
}
