/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.binding.xml;

/**
 * A descriptor could not be read.
 */
public class DescriptorBindingException extends Exception {

    public DescriptorBindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
