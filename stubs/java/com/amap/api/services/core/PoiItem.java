/*
 * Stand-in for the map search server's place (com.amap.api.services.core.PoiItem), made from a
 * place of the stand-in's places file. The snippet is the street address.
 */
package com.amap.api.services.core;

public class PoiItem {

    private final PlaceBook.Place place;

    public PoiItem(PlaceBook.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return place.name;
    }

    public LatLonPoint getLatLonPoint() {
        return place.point;
    }

    public String getSnippet() {
        return place.address;
    }

    public String getCityName() {
        return place.city;
    }

    public String getAdName() {
        return place.district;
    }

    public String getAdCode() {
        return place.adcode;
    }
}
