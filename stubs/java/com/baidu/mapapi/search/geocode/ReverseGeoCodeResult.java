// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the places around
// a coordinate, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final List<PoiInfo> pois;

    ReverseGeoCodeResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    public List<PoiInfo> getPoiList() {
        return pois;
    }
}
