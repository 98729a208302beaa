// Stand-in for Amap search (com.amap.api.services.core.SuggestionCity), not served in the form the code calls.
package com.amap.api.services.core;

/**
 * A city that holds the keyword of a POI search that found nothing. The stand-in's search
 * suggests none.
 */
public class SuggestionCity {
}
