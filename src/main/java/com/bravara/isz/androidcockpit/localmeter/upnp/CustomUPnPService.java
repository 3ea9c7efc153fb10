/*
 * Supplies the Android UPnP service with a customised configuration: a bounded thread pool for the
 * library's background work, which logs and drops tasks it cannot take, and device and service
 * descriptor binders that wrap the library's default UDA 1.0 binders. The overridden factory
 * methods are called by the library while it sets up the service, not by this code.
 */
package com.bravara.isz.androidcockpit.localmeter.upnp;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.binding.xml.DeviceDescriptorBinder;
import org.teleal.cling.binding.xml.ServiceDescriptorBinder;

public class CustomUPnPService extends AndroidUpnpServiceImpl {
    private static final String LOG_TAG = "CustomUPnPService";

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager) {

            // Replaces the library's default executor that runs UPnP work such as discovery,
            // descriptor retrieval and control calls. Tasks are handed straight to a thread, so a
            // ninth task gets a new one while eight block, up to 64.
            @Override
            protected Executor createDefaultExecutor() {
                // Eight core threads stay alive, and extra threads up to 64 end after 5 seconds
                // idle. A SynchronousQueue holds no tasks, so once all 64 threads are busy a new
                // task is rejected.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                        8,
                        64,
                        5L, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>()
                ) {
                    @Override
                    protected void beforeExecute(Thread t, Runnable r) {
                        super.beforeExecute(t, r);
                        // The name is set again before every task, so it shows the thread id and
                        // how many pool threads were active when that task began.
                        t.setName("Thread " + t.getId() + " (Active: " + getActiveCount() + ")");
                    }
                };
                // Only a warning is logged here: the rejected task never runs and the submitter
                // gets no exception.
                threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w(LOG_TAG,"Thread pool saturated, discarding execution of '"
                                + r.getClass() + "', consider raising the maximum pool or queue size");
                    }
                });
                return threadPoolExecutor;
            }

            @Override
            protected DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
                // Parsing still happens in the library's default binder; the wrapper only forwards
                // describe to it.
                return new DelegationDeviceDescriptorBinderImpl(super.createDeviceDescriptorBinderUDA10());
            }

            @Override
            protected ServiceDescriptorBinder createServiceDescriptorBinderUDA10() {
                // The wrapper returns null instead of parsing when a service descriptor body
                // starts with "<html>".
                return new DelegationServiceDescriptorBinderImpl(super.createServiceDescriptorBinderUDA10());
            }
        };
    }
}
