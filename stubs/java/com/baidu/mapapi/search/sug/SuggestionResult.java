// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the places that
// complete the typed text, with their cities.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
        error = suggestions.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        private final String city;

        SuggestionInfo(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }
    }
}
