/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * A device as its description tells it; the binder fills it.
 */
public abstract class Device {

    private DeviceDetails details;
    private final List<Service> services = new ArrayList<Service>();

    public DeviceDetails getDetails() {
        return details;
    }

    public void setDetails(DeviceDetails details) {
        this.details = details;
    }

    public List<Service> getServices() {
        return services;
    }

    public String getDisplayString() {
        return details.getFriendlyName() + " ("
                + (details.getManufacturerDetails() != null ? details.getManufacturerDetails().getManufacturer() : null)
                + ", " + details.getModelName() + ")";
    }
}
