/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model.meta;

import java.net.URI;

/**
 * Descriptive fields of a device description. The presentation URI is kept as given.
 */
public class DeviceDetails {

    private final String friendlyName;
    private final ManufacturerDetails manufacturerDetails;
    private final String modelName;
    private final URI presentationURI;

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, String modelName,
            URI presentationURI) {
        this.friendlyName = friendlyName;
        this.manufacturerDetails = manufacturerDetails;
        this.modelName = modelName;
        this.presentationURI = presentationURI;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ManufacturerDetails getManufacturerDetails() {
        return manufacturerDetails;
    }

    public String getModelName() {
        return modelName;
    }

    public URI getPresentationURI() {
        return presentationURI;
    }
}
