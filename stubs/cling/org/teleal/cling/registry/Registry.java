/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.registry;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Tells the listeners (each held once) about remote devices the control point retrieves. While
 * paused, retrieved devices are dropped instead of announced.
 */
public class Registry {

    private final Collection<DefaultRegistryListener> listeners = new CopyOnWriteArraySet<DefaultRegistryListener>();

    private volatile boolean paused;

    public void addListener(DefaultRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<DefaultRegistryListener> getListeners() {
        return listeners;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Returns false when paused; the control point then stops retrieving the device.
     */
    public boolean notifyDiscoveryStart(RemoteDevice device) {
        if (paused) {
            return false;
        }
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryStarted(this, device);
        }
        return true;
    }

    public void notifyDiscoveryFailure(RemoteDevice device, Exception ex) {
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryFailed(this, device, ex);
        }
    }
}
