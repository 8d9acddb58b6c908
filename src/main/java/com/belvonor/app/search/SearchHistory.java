/*
 * Same most-recent-first, ten-entry keyword store as LocalServiceSearchHistory, kept under the
 * searchHistory preference key; load reads it into memory, and add and clear only rewrite the
 * preference.
 */
package com.belvonor.app.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obvara.consumer.util.PreferenceUtils;

public class SearchHistory {

    private List<String> history;

    public SearchHistory() {
        history = new ArrayList<>();
    }

    public void load() {
        history.clear();
        String historyString = PreferenceUtils.getString("searchHistory", "[]");
        try {
            JSONArray historyArray = new JSONArray(historyString);
            for (int i = 0; i < historyArray.length(); i++) {
                history.add(historyArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<String> getHistory() {
        return history;
    }

    /**
     * Load must come first, or the stored list shrinks to just this keyword. With ten distinct
     * entries already loaded, the oldest is dropped when the cap check breaks the loop.
     */
    public void add(String name) {
        JSONArray historyArray = new JSONArray();
        historyArray.put(name);
        for (int i = 0; i < history.size(); i++) {
            if (!history.get(i).equals(name)) {
                historyArray.put(history.get(i));
            }
            if (historyArray.length() == 10) {
                break;
            }
        }
        PreferenceUtils.putString2("searchHistory", historyArray.toString());
    }

    public void clear() {
        PreferenceUtils.putString2("searchHistory", "[]");
    }

}
