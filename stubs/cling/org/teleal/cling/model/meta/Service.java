/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.meta;

/**
 * A service entry of a device description; the service binder reads its SCPD.
 */
public class Service {

    private final String descriptorURI;

    public Service(String descriptorURI) {
        this.descriptorURI = descriptorURI;
    }

    /** The SCPDURL as written in the device description. */
    public String getDescriptorURI() {
        return descriptorURI;
    }
}
