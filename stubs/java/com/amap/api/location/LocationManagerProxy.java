/*
 * Stand-in for the location service's client (com.amap.api.location.LocationManagerProxy). The fixes
 * come from this device's android.location.LocationManager: the provider "lbs" (network
 * positioning) means the network provider when it is enabled, else GPS; any other name is used
 * as an Android provider name. The last known fix of that provider is given first, then updates
 * as they come, all on the main looper, each as an AMapLocation with error code 0. Without an
 * enabled provider, without location permission, or when the provider is turned off, the
 * listener gets an AMapLocation with a non-zero error code instead.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    static final int ERROR_NO_PROVIDER = 12;
    static final int ERROR_NO_PERMISSION = 13;
    static final int ERROR_PROVIDER_DISABLED = 14;

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> active = new HashMap<>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        final String source = androidProvider(provider);
        if (source == null) {
            deliver(listener, new AMapLocation(provider, ERROR_NO_PROVIDER, "no enabled location provider"), false);
            return;
        }
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
                listener.onLocationChanged(new AMapLocation(p, ERROR_PROVIDER_DISABLED, "location provider turned off"));
            }
        };
        try {
            removeUpdates(listener);
            Location last = manager.getLastKnownLocation(source);
            manager.requestLocationUpdates(source, minTime, minDistance, forward, Looper.getMainLooper());
            active.put(listener, forward);
            if (last != null) {
                deliver(listener, new AMapLocation(last), true);
            }
        } catch (SecurityException e) {
            deliver(listener, new AMapLocation(provider, ERROR_NO_PERMISSION, "no location permission"), false);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = active.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : active.values()) {
            manager.removeUpdates(forward);
        }
        active.clear();
    }

    private String androidProvider(String provider) {
        if (manager == null) {
            return null;
        }
        if ("lbs".equals(provider)) {
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        }
        return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider) ? provider : null;
    }

    /** Posts the fix; a fix for a listener that stopped updates meanwhile is dropped. */
    private void deliver(final AMapLocationListener listener, final AMapLocation location, final boolean onlyIfActive) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!onlyIfActive || active.containsKey(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
