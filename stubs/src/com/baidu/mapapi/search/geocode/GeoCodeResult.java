// Stand-in for the Baidu geocoding service's GeoCodeResult: the app asks for no forward geocoding, so it carries nothing.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
