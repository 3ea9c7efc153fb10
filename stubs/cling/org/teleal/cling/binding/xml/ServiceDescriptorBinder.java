/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.binding.xml;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Service;

/**
 * Fills a service from its service description (SCPD XML).
 */
public interface ServiceDescriptorBinder {

    public <S extends Service> S describe(S undescribedService, String descriptorXml)
            throws DescriptorBindingException, ValidationException;
}
