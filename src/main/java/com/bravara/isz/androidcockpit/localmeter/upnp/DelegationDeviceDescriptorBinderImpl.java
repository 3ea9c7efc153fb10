/*
 * Wraps another device descriptor binder: describe is passed straight to the wrapped binder, while
 * every other method comes from the inherited SAX-based UDA 1.0 implementation. CustomUPnPService
 * builds it around the library's default binder.
 */
package com.bravara.isz.androidcockpit.localmeter.upnp;

import org.teleal.cling.binding.xml.DescriptorBindingException;
import org.teleal.cling.binding.xml.DeviceDescriptorBinder;
import org.teleal.cling.binding.xml.UDA10DeviceDescriptorBinderSAXImpl;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Device;

public class DelegationDeviceDescriptorBinderImpl extends UDA10DeviceDescriptorBinderSAXImpl {

    private DeviceDescriptorBinder mDelegate;

    public DelegationDeviceDescriptorBinderImpl(DeviceDescriptorBinder deviceDescriptorBinder) {
        mDelegate = deviceDescriptorBinder;
    }

    @Override
    public <D extends Device> D describe(D undescribedDevice, String descriptorXml) throws DescriptorBindingException, ValidationException {
        return mDelegate.describe(undescribedDevice, descriptorXml);
    }
}
