// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a result type of
// OnGetPoiSearchResultListener that the stand-in never produces (the app asks for no details).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
