/*
 * Stand-in for the location service's listener (com.amap.api.location.AMapLocationListener): an
 * Android LocationListener that also takes the service's own fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
