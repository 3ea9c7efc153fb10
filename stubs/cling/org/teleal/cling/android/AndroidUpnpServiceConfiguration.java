/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.binding.xml.DeviceDescriptorBinder;
import org.teleal.cling.binding.xml.ServiceDescriptorBinder;
import org.teleal.cling.binding.xml.UDA10DeviceDescriptorBinderSAXImpl;
import org.teleal.cling.binding.xml.UDA10ServiceDescriptorBinderSAXImpl;

/**
 * The factory methods run once, in the constructor; subclasses override them to swap the
 * executor and the descriptor binders.
 */
public class AndroidUpnpServiceConfiguration {

    /** Where M-SEARCH goes, "host:port"; the UPnP multicast group unless set. */
    private static final String SEARCH_ADDRESS_PROPERTY = "cling.search.address";
    private static final String DEFAULT_SEARCH_ADDRESS = "239.255.255.250:1900";

    private final Executor defaultExecutor;
    private final DeviceDescriptorBinder deviceDescriptorBinderUDA10;
    private final ServiceDescriptorBinder serviceDescriptorBinderUDA10;

    /**
     * The WifiManager argument is ignored in this stub; in Cling the configuration keeps it and
     * builds its network address factory from it.
     */
    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        defaultExecutor = createDefaultExecutor();
        deviceDescriptorBinderUDA10 = createDeviceDescriptorBinderUDA10();
        serviceDescriptorBinderUDA10 = createServiceDescriptorBinderUDA10();
    }

    protected Executor createDefaultExecutor() {
        return Executors.newCachedThreadPool();
    }

    protected DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
        return new UDA10DeviceDescriptorBinderSAXImpl();
    }

    protected ServiceDescriptorBinder createServiceDescriptorBinderUDA10() {
        return new UDA10ServiceDescriptorBinderSAXImpl();
    }

    public Executor getDefaultExecutor() {
        return defaultExecutor;
    }

    public DeviceDescriptorBinder getDeviceDescriptorBinderUDA10() {
        return deviceDescriptorBinderUDA10;
    }

    public ServiceDescriptorBinder getServiceDescriptorBinderUDA10() {
        return serviceDescriptorBinderUDA10;
    }

    public InetSocketAddress getSearchAddress() {
        String address = System.getProperty(SEARCH_ADDRESS_PROPERTY, DEFAULT_SEARCH_ADDRESS);
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public void shutdown() {
        if (defaultExecutor instanceof ExecutorService) {
            ((ExecutorService) defaultExecutor).shutdownNow();
        }
    }
}
