// Part of the stand-in for the Baidu map SDK's searches (com.baidu.mapapi), which no registry
// serves: the places they search, read once from a small JSON file (an array of objects with
// name, address, city, lat, lng). The file is the system property "stubs.places", by default
// stubs/data/places.json under the working directory; without it there are no places. Results
// reach the listeners on the main thread, as the SDK answers asynchronously.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static List<PoiInfo> places;

    private Places() {
    }

    /**
     * The list is loaded on the first call and kept for the process, so setting stubs.places later
     * changes nothing. One entry without name, lat or lng empties the whole list, unlike the Baidu
     * search service, which searches its own data.
     */
    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            places = new ArrayList<>();
            File file = new File(System.getProperty("stubs.places", "stubs/data/places.json"));
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.name = item.getString("name");
                    poi.address = item.optString("address");
                    poi.city = item.optString("city");
                    poi.location = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                    places.add(poi);
                }
            } catch (IOException | JSONException e) {
                places.clear();
            }
        }
        return Collections.unmodifiableList(places);
    }

    /** "深圳" and "深圳市" name the same city. */
    public static boolean inCity(PoiInfo poi, String city) {
        return city != null && poi.city != null && (poi.city.startsWith(city) || city.startsWith(poi.city));
    }

    public static boolean matches(PoiInfo poi, String keyword) {
        return keyword != null && (poi.name.contains(keyword) || (poi.address != null && poi.address.contains(keyword)));
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static void answer(Runnable delivery) {
        MAIN.post(delivery);
    }
}
