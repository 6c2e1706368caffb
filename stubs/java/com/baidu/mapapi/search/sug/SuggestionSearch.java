// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: suggests the
// places of the stand-in's data file (see core.Places) whose name or address holds the text,
// those in the given city first.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>();
        List<SuggestionResult.SuggestionInfo> elsewhere = new ArrayList<>();
        for (PoiInfo poi : Places.all()) {
            if (Places.matches(poi, option.keyword)) {
                (Places.inCity(poi, option.city) ? inCity : elsewhere).add(new SuggestionResult.SuggestionInfo(poi.city));
            }
        }
        inCity.addAll(elsewhere);
        final SuggestionResult result = new SuggestionResult(inCity);
        Places.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
