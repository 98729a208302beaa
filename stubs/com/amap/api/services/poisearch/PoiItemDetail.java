// Stand-in for Amap search (com.amap.api.services.poisearch.PoiItemDetail), not served in the form the code calls.
package com.amap.api.services.poisearch;

/**
 * The details of one place, which the app does not ask for.
 */
public class PoiItemDetail {
}
