/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Does nothing; subclasses override what they need. Called on the configured executor's threads.
 */
public class DefaultRegistryListener {

    /** The device is described (details known), its services are not yet. */
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    /** Retrieving the described device's services failed. */
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }
}
