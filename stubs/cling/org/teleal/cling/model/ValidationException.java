/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.model;

/**
 * A descriptor was read but lacks what the model requires.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
