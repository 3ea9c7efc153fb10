/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.message.header;

/**
 * A header value of an SSDP message.
 */
public abstract class UpnpHeader {

    public abstract String getString();
}
