// Stand-in for Amap search (com.amap.api.services.route.DriveRouteResult), not served in the form the code calls.
package com.amap.api.services.route;

/**
 * A driving route, which the app does not ask for.
 */
public class DriveRouteResult {
}
