/*
 * Stand-in for the location service's fix (com.amap.api.location.AMapLocation): an Android
 * Location plus the address of the place of the places file (amap-places.tsv, see
 * com.amap.api.services.core.PlaceBook) nearest to it within 50 km; with no such place the
 * address fields are null (the country is 中国: the file's places all lie in China).
 * getAMapException() has error code 0 for a fix, non-zero when there is no fix (the coordinates
 * are then 0).
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;

public class AMapLocation extends Location {

    private static final double ADDRESS_RANGE_METERS = 50000;

    private final AMapException error;
    private PlaceBook.Place place;

    /** A fix, with the nearest place's address. */
    AMapLocation(Location fix) {
        super(fix);
        error = new AMapException(0, "success");
        place = PlaceBook.nearest(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), ADDRESS_RANGE_METERS);
    }

    /** No fix from provider, for the given reason. */
    AMapLocation(String provider, int errorCode, String message) {
        super(provider);
        error = new AMapException(errorCode, message);
    }

    public AMapException getAMapException() {
        return error;
    }

    public String getAddress() {
        return place == null ? null : place.formatAddress();
    }

    public String getCountry() {
        return place == null ? null : "中国";
    }

    public String getProvince() {
        return place == null ? null : place.province;
    }

    public String getCity() {
        return place == null ? null : place.city;
    }

    public String getDistrict() {
        return place == null ? null : place.district;
    }

    public String getRoad() {
        return place == null ? null : place.address;
    }

    public String getPoiName() {
        return place == null ? null : place.name;
    }

    public String getCityCode() {
        return place == null ? null : place.citycode;
    }

    public String getAdCode() {
        return place == null ? null : place.adcode;
    }
}
