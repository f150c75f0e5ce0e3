/*
 * Stand-in for the map search server's forward geocoding result
 * (com.amap.api.services.geocoder.GeocodeResult), the type of OnGeocodeSearchListener.onGeocodeSearched.
 * The app asks for no forward geocoding, so the stand-in never makes one.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
