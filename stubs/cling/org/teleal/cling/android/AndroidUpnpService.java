/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * What the binder of AndroidUpnpServiceImpl offers to the bound client.
 */
public interface AndroidUpnpService {

    public Registry getRegistry();

    public ControlPoint getControlPoint();
}
