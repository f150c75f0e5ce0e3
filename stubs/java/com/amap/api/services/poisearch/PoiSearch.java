/*
 * Stand-in for the map search server's place search (com.amap.api.services.poisearch.PoiSearch) over
 * the stand-in's places file. A place matches when its category is one of the query's
 * "|"-separated categories (any category when none is given), its name holds the keyword (when
 * one is given), and it lies within the bound's radius of the bound's centre (when a bound is
 * set) or else in the query's city. Matches are ordered nearest first when a bound is set, and
 * the page (numbered from 0) of pageSize items is returned. The listener gets the result on the
 * main looper with code 0, or null with code 27 when the places file can't be read.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final List<PlaceBook.Place> places = PlaceBook.all();
        final PoiResult result = places == null ? null : search(places);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, result == null ? 27 : 0);
                }
            }
        });
    }

    private PoiResult search(List<PlaceBook.Place> places) {
        List<String> categories = query.category == null || query.category.isEmpty()
                ? null : Arrays.asList(query.category.split("\\|"));
        List<PlaceBook.Place> found = new ArrayList<>();
        for (PlaceBook.Place place : places) {
            if ((categories == null || categories.contains(place.category))
                    && (query.keyword == null || place.name.contains(query.keyword))
                    && (bound != null ? PlaceBook.distance(bound.center, place.point) <= bound.radiusInMeters
                            : place.inCity(query.city))) {
                found.add(place);
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PlaceBook.Place>() {
                @Override
                public int compare(PlaceBook.Place a, PlaceBook.Place b) {
                    return Double.compare(PlaceBook.distance(bound.center, a.point), PlaceBook.distance(bound.center, b.point));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(new PoiItem(found.get(i)));
        }
        return new PoiResult(query, page);
    }
}
