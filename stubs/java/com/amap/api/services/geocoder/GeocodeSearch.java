/*
 * Stand-in for the map search server's geocoder (com.amap.api.services.geocoder.GeocodeSearch).
 * Reverse geocoding answers with the formatted address of the place of the stand-in's places file
 * that is nearest to the query's point within its radius (a null formatted address when there is
 * none). The listener gets the result on the main looper with code 0, or null with code 27 when
 * the places file can't be read.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceBook;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result;
        if (PlaceBook.all() == null) {
            result = null;
        } else {
            PlaceBook.Place place = PlaceBook.nearest(query.point, query.radius);
            result = new RegeocodeResult(new RegeocodeAddress(place == null ? null : place.formatAddress()));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result == null ? 27 : 0);
                }
            }
        });
    }
}
