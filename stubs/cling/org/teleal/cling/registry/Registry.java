/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Logger;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Tells the listeners (each held once) about remote devices the control point retrieves. While
 * paused, retrieved devices are dropped instead of announced.
 */
public class Registry {

    private static final Logger log = Logger.getLogger(Registry.class.getName());

    private final Collection<DefaultRegistryListener> listeners = new CopyOnWriteArraySet<DefaultRegistryListener>();

    private volatile boolean paused;

    public void addListener(DefaultRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<DefaultRegistryListener> getListeners() {
        return Collections.unmodifiableCollection(listeners);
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
            log.fine("Registry paused, dropping " + device.getDisplayString());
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

    public void addDevice(RemoteDevice device) {
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }
}
