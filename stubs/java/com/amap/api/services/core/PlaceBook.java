/*
 * Part of the stand-in for the map search server (com.amap.api.services.*): the places that the
 * stand-in searches, read once from the tab-separated file amap-places.tsv (columns: name,
 * category, latitude, longitude, province, city, district, address, adcode, citycode; lines that
 * start with # are comments). The file is looked up on the class path first (stubs/resources as a
 * resource root), then at the path in the system property amap.places (default
 * stubs/resources/amap-places.tsv, relative to the working directory).
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceBook {

    public static class Place {
        public final String name;
        public final String category;
        public final LatLonPoint point;
        public final String province;
        public final String city;
        public final String district;
        public final String address;
        public final String adcode;
        public final String citycode;

        Place(String[] f) {
            name = f[0];
            category = f[1];
            point = new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
            province = f[4];
            city = f[5];
            district = f[6];
            address = f[7];
            adcode = f[8];
            citycode = f[9];
        }

        /** Province, city (when it differs), district, address and name, as one line. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district + address + name;
        }

        /** True when city is blank or names this place's city, with or without its 市 suffix. */
        public boolean inCity(String city) {
            if (city == null || city.trim().isEmpty()) {
                return true;
            }
            String a = stripSuffix(city.trim());
            String b = stripSuffix(this.city);
            return a.equals(b);
        }

        private static String stripSuffix(String s) {
            return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
        }
    }

    private static List<Place> places;

    /** All places, or null when the file can't be read. */
    public static synchronized List<Place> all() {
        if (places == null) {
            try {
                places = Collections.unmodifiableList(read());
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return places;
    }

    /** The place closest to point within maxMeters, or null. */
    public static Place nearest(LatLonPoint point, double maxMeters) {
        List<Place> list = all();
        Place best = null;
        double bestDistance = maxMeters;
        if (list != null && point != null) {
            for (Place place : list) {
                double d = distance(point, place.point);
                if (d <= bestDistance) {
                    best = place;
                    bestDistance = d;
                }
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static List<Place> read() throws IOException {
        InputStream in = PlaceBook.class.getResourceAsStream("/amap-places.tsv");
        if (in == null) {
            in = new FileInputStream(System.getProperty("amap.places", "stubs/resources/amap-places.tsv"));
        }
        List<Place> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    list.add(new Place(line.split("\t", -1)));
                }
            }
        }
        return list;
    }
}
