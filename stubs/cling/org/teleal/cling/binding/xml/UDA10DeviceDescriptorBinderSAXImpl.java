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

    /**
     * Unlike Cling, which builds, validates and returns a new device from the full description
     * (UDN, type, icons, service ids and URLs), this stub keeps only four device fields and each
     * service's SCPDURL, never throws ValidationException and returns the device it was given.
     */
    public <D extends Device> D describe(D undescribedDevice, String descriptorXml)
            throws DescriptorBindingException, ValidationException {
        final Map<String, String> fields = new HashMap<String, String>();
        final List<String> scpdURLs = new ArrayList<String>();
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
                    } else if (SERVICE.equals(parent) && "SCPDURL".equals(localName)) {
                        scpdURLs.add(text.toString().trim());
                    }
                    path.setLength(parent.length());
                    text.setLength(0);
                }
            });
        } catch (Exception ex) {
            throw new DescriptorBindingException("Could not parse device descriptor: " + ex, ex);
        }

        undescribedDevice.setDetails(new DeviceDetails(fields.get("friendlyName"),
                fields.get("manufacturer") != null ? new ManufacturerDetails(fields.get("manufacturer")) : null,
                fields.get("modelName"), URI.create(fields.get("presentationURL"))));
        for (String scpdURL : scpdURLs) {
            undescribedDevice.getServices().add(new Service(scpdURL));
        }
        return undescribedDevice;
    }
}
