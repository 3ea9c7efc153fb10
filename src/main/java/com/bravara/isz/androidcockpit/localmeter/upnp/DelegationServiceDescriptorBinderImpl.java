package com.bravara.isz.androidcockpit.localmeter.upnp;

import org.teleal.cling.binding.xml.DescriptorBindingException;
import org.teleal.cling.binding.xml.ServiceDescriptorBinder;
import org.teleal.cling.binding.xml.UDA10ServiceDescriptorBinderSAXImpl;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Service;

/**
 * Wraps a service descriptor binder and filters out HTML responses before they reach the wrapped
 * parser.
 */
public class DelegationServiceDescriptorBinderImpl extends UDA10ServiceDescriptorBinderSAXImpl {

    private ServiceDescriptorBinder mDelegate;

    public DelegationServiceDescriptorBinderImpl(ServiceDescriptorBinder serviceDescriptorBinder) {
        mDelegate = serviceDescriptorBinder;
    }

    @Override
    public <S extends Service> S describe(S undescribedService, String descriptorXml) throws DescriptorBindingException, ValidationException {
        // A body starting exactly with "<html>" yields a null service instead of a parse attempt;
        // the check is case-sensitive and allows no leading whitespace, and descriptorXml must not be null.
        if (descriptorXml.startsWith("<html>"))
            return null;
        else
            return mDelegate.describe(undescribedService, descriptorXml);
    }
}
