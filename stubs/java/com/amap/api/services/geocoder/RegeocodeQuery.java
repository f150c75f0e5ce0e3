/*
 * Stand-in for the map search server's reverse geocoding query
 * (com.amap.api.services.geocoder.RegeocodeQuery): a point, a radius in metres and the
 * coordinate type (kept for the caller's sake; the stand-in has one coordinate system).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
