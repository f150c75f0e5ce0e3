/*
 * Stand-in for the map search server's reverse geocoding result
 * (com.amap.api.services.geocoder.RegeocodeResult).
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
