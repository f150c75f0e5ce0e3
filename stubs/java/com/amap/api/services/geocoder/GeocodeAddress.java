/*
 * Stand-in for the map search server's geocoded address (com.amap.api.services.geocoder.GeocodeAddress):
 * a point and its formatted address. Only forward geocoding gives these, which the app never asks
 * for, so the stand-in never makes one.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    private final LatLonPoint point;
    private final String formatAddress;

    GeocodeAddress(LatLonPoint point, String formatAddress) {
        this.point = point;
        this.formatAddress = formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
