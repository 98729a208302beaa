// Stand-in for Amap search (com.amap.api.services.geocoder.GeocodeResult), not served in the form the code calls.
package com.amap.api.services.geocoder;

/**
 * The answer to a forward geocode (address to point), which the app does not ask for.
 */
public class GeocodeResult {
}
