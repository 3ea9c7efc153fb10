/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.meta;

import java.net.URL;

/**
 * A device found on the network; relative URLs of its description resolve against the
 * descriptor URL.
 */
public class RemoteDevice extends Device {

    private final URL descriptorURL;

    public RemoteDevice(URL descriptorURL) {
        this.descriptorURL = descriptorURL;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }
}
