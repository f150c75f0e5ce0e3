/*
 * Stand-in for the map search server's reverse geocoded address
 * (com.amap.api.services.geocoder.RegeocodeAddress): the one-line formatted address, or null when
 * no place lies within the query's radius.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
