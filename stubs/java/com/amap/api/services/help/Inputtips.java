/*
 * Stand-in for the map search server's input tips (com.amap.api.services.help.Inputtips): the
 * places of the stand-in's places file whose name holds the keyword (ignoring case), within the
 * given city when one is given, in file order. Each tip's district line is city plus district.
 * The listener gets the tips on the main looper with code 0, or an empty list with code 27 when
 * the places file can't be read.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new AMapException(1, "empty keyword");
        }
        final List<PlaceBook.Place> places = PlaceBook.all();
        final List<Tip> tips = new ArrayList<>();
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        if (places != null) {
            for (PlaceBook.Place place : places) {
                if (place.inCity(city) && place.name.toLowerCase(Locale.ROOT).contains(key)) {
                    Tip tip = new Tip();
                    tip.setName(place.name);
                    tip.setDistrict(place.city + place.district);
                    tip.setAdcode(place.adcode);
                    tip.setPostion(place.point);
                    tips.add(tip);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, places == null ? 27 : 0);
            }
        });
    }
}
