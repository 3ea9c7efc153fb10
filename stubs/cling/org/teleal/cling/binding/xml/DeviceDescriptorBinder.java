/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.binding.xml;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Device;

/**
 * Fills a device from its device description (XML).
 */
public interface DeviceDescriptorBinder {

    public <D extends Device> D describe(D undescribedDevice, String descriptorXml)
            throws DescriptorBindingException, ValidationException;
}
