/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.binding.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Service;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a UDA 1.0 service description (root element scpd) and checks that it is one.
 */
public class UDA10ServiceDescriptorBinderSAXImpl implements ServiceDescriptorBinder {

    /**
     * Cling reads the SCPD's actions and state variables into the service; this stub only checks
     * that the root element is scpd and returns the service unchanged.
     */
    public <S extends Service> S describe(S undescribedService, String descriptorXml)
            throws DescriptorBindingException, ValidationException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(descriptorXml)), new DefaultHandler() {
                private boolean root = true;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    if (root && !"scpd".equals(localName)) {
                        throw new SAXException("Root element is " + localName + ", not scpd");
                    }
                    root = false;
                }
            });
        } catch (Exception ex) {
            throw new DescriptorBindingException("Could not parse service descriptor: " + ex, ex);
        }
        return undescribedService;
    }
}
