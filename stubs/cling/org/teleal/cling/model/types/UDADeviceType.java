/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.types;

/**
 * A device type of the schemas-upnp-org namespace, e.g.
 * "urn:schemas-upnp-org:device:InternetGatewayDevice:1".
 */
public class UDADeviceType {

    private final String type;

    public UDADeviceType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "urn:schemas-upnp-org:device:" + type + ":1";
    }
}
