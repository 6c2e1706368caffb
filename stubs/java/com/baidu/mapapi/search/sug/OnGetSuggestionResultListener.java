// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: hears suggestions.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
