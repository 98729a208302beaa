// Stand-in for Amap search (com.amap.api.services.route.BusRouteResult), not served in the form the code calls.
package com.amap.api.services.route;

/**
 * A bus route, which the app does not ask for.
 */
public class BusRouteResult {
}
