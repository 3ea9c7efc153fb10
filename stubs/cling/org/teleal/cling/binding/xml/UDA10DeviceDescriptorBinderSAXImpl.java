/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.binding.xml;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.Service;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the root device of a UDA 1.0 device description; embedded devices are skipped.
 */
public class UDA10DeviceDescriptorBinderSAXImpl implements DeviceDescriptorBinder {

    private static final String DEVICE = "root/device/";
    private static final String SERVICE = DEVICE + "serviceList/service/";

    public <D extends Device> D describe(D undescribedDevice, String descriptorXml)
            throws DescriptorBindingException, ValidationException {
        if (descriptorXml == null) {
            throw new DescriptorBindingException("No device descriptor");
        }
        final Map<String, String> fields = new HashMap<String, String>();
        final List<Map<String, String>> services = new ArrayList<Map<String, String>>();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(descriptorXml)), new DefaultHandler() {
                private final StringBuilder path = new StringBuilder();
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    path.append(localName).append('/');
                    text.setLength(0);
                    if (SERVICE.equals(path.toString())) {
                        services.add(new HashMap<String, String>());
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    String current = path.toString();
                    String parent = current.substring(0, current.length() - localName.length() - 1);
                    if (DEVICE.equals(parent)) {
                        fields.put(localName, text.toString().trim());
                    } else if (SERVICE.equals(parent)) {
                        services.get(services.size() - 1).put(localName, text.toString().trim());
                    }
                    path.setLength(parent.length());
                    text.setLength(0);
                }
            });
        } catch (Exception ex) {
            throw new DescriptorBindingException("Could not parse device descriptor: " + ex, ex);
        }

        if (fields.get("deviceType") == null || fields.get("UDN") == null) {
            throw new ValidationException("Device descriptor without deviceType or UDN");
        }
        URI presentationURI = null;
        try {
            if (fields.get("presentationURL") != null) {
                presentationURI = URI.create(fields.get("presentationURL"));
            }
        } catch (IllegalArgumentException ex) {
            throw new DescriptorBindingException("Invalid presentationURL: " + fields.get("presentationURL"), ex);
        }

        undescribedDevice.setUdn(fields.get("UDN"));
        undescribedDevice.setDetails(new DeviceDetails(fields.get("friendlyName"),
                fields.get("manufacturer") != null ? new ManufacturerDetails(fields.get("manufacturer")) : null,
                fields.get("modelName"), presentationURI));
        for (Map<String, String> service : services) {
            undescribedDevice.getServices().add(
                    new Service(service.get("serviceType"), service.get("SCPDURL")));
        }
        return undescribedDevice;
    }
}
