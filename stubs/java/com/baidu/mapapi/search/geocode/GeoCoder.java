// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: reverse geocoding
// over the stand-in's data file (see core.Places); the places within 2 km of the coordinate,
// nearest first, at most 10.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private static final double RADIUS_METRES = 2000;
    private static final int MAX_PLACES = 10;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The Baidu SDK asks its online service. Here only local data is searched, and true comes back
     * even when no place is in range.
     */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        List<PoiInfo> near = new ArrayList<>();
        for (PoiInfo poi : Places.all()) {
            if (Places.distance(option.location, poi.location) <= RADIUS_METRES) {
                near.add(poi);
            }
        }
        Collections.sort(near, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(Places.distance(option.location, a.location), Places.distance(option.location, b.location));
            }
        });
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(near.subList(0, Math.min(MAX_PLACES, near.size())));
        Places.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
