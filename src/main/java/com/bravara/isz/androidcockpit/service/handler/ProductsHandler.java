/*
 * Turns an XML response into a list of Product objects using a pull parser. The outer loop scans
 * the whole document and hands each "return" element to ProductParser. ProductParser reads the
 * "kennung" and "vertragNr" text itself and passes each "meters" element to MeterParser and each
 * "address" element to AddressParser. Each nested parser records the depth where it starts and
 * reads until the end tag at that same depth, so it consumes its whole element and gives control
 * back just past it. Leaf values come from TEXT events that follow a remembered start tag name.
 */
package com.bravara.isz.androidcockpit.service.handler;

import com.bravara.isz.androidcockpit.domain.Address;
import com.bravara.isz.androidcockpit.domain.Meter;
import com.bravara.isz.androidcockpit.domain.Product;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductsHandler extends BaseEntityHandler<Product> {

    private static final String X_RETURN = "return";

    public ProductsHandler(String response) {
        super(response);
    }

    @Override
    public ArrayList<Product> parse(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        ArrayList<Product> products = new ArrayList<Product>();
        int event;
        String tagName = null;
        // Only START_TAG events matter here; everything between a "return" start tag and its end
        // tag is consumed inside ProductParser, so this loop never sees elements nested in a
        // product.
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (X_RETURN.equals(tagName)) {
                        products.add(ProductParser.parse(parser));
                    }
                    break;
            }
        }
        return products;
    }

    private static class ProductParser {

        private static final String VERTRAG_NR = "vertragNr";

        private static final String PRODUCT_TYPE = "kennung";

        private static final String ADDRESS = "address";

        private static final String METERS = "meters";

        public static Product parse(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
            Product product = new Product();
            int type;
            // XmlPullParser reports an end tag at the same depth as its start tag. For example,
            // "return" at depth 2 stops the loop on its own end tag, while a nested "vertragNr"
            // end tag at depth 3 does not.
            int outerDepth = parser.getDepth();
            String tagName = null;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && !(type == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Each "meters" element adds one Meter, so repeated elements accumulate in
                        // getMeters(), whereas a second "address" element replaces the first
                        // through setAddress.
                        if (METERS.equals(tagName)) {
                            product.getMeters().add(MeterParser.parse(parser));
                        } else if (ADDRESS.equals(tagName)) {
                            product.setAddress(AddressParser.parse(parser));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Clearing the name keeps whitespace between elements from being stored
                        // under the previous tag, because that text arrives after an end tag.
                        tagName = null;
                        break;

                    case XmlPullParser.TEXT:
                        if (PRODUCT_TYPE.equals(tagName)) {
                            product.setProductType(parser.getText());
                        } else if (VERTRAG_NR.equals(tagName)) {
                            product.setVertragNr(parser.getText());
                        }
                        break;

                    default:
                        break;
                }
            }
            return product;
        }
    }

    private static class AddressParser {

        private static String EMAIL = "email";

        private static String MOBILTELEFON = "mobiltelefon";

        public static Address parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            Address address = new Address();
            int type;
            int outerDepth = parser.getDepth();
            String tagName = null;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && !(type == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = null;
                        break;

                    case XmlPullParser.TEXT:
                        if (EMAIL.equals(tagName)) {
                            address.setEmail(parser.getText());
                        } else if (MOBILTELEFON.equals(tagName)) {
                            address.setMobiltelefon(parser.getText());
                        }
                        break;

                    default:
                        break;
                }
            }
            return address;
        }
    }

    private static class MeterParser {

        private static String METER_TYPE = "meterType";

        private static String METER_ID = "meterId";

        /**
         * Uses the same depth-bounded loop as ProductParser and ends on the "meters" end tag; only
         * "meterId" and "meterType" text is kept, and any other child is skipped.
         */
        public static Meter parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            Meter meter = new Meter();
            int type;
            int outerDepth = parser.getDepth();
            String tagName = null;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && !(type == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = null;
                        break;
                    case XmlPullParser.TEXT:
                        if (METER_ID.equals(tagName)) {
                            meter.setMeterId(parser.getText());
                        } else if (METER_TYPE.equals(tagName)) {
                            meter.setMeterType(parser.getText());
                        }
                        break;
                    default:
                        break;
                }
            }
            return meter;
        }
    }
}
