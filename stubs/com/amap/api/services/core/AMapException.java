// Stand-in for Amap search (com.amap.api.services.core.AMapException), not served in the form the code calls.
package com.amap.api.services.core;

/**
 * A search request that could not be made.
 */
public class AMapException extends Exception {
}
