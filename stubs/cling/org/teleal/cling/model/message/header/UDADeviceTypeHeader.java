/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.UDADeviceType;

/**
 * Search target for one UDA device type.
 */
public class UDADeviceTypeHeader extends UpnpHeader {

    private final UDADeviceType value;

    public UDADeviceTypeHeader(UDADeviceType value) {
        this.value = value;
    }

    @Override
    public String getString() {
        return value.toString();
    }
}
