/*
 * Keeps a most-recent-first list of up to ten keywords as a JSON array in preferences under
 * localservicesearchHistory. load fills the in-memory list, while add and clear write preferences
 * only, so call load again to see their effect.
 */
package com.belvonor.app.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obvara.consumer.util.PreferenceUtils;

public class LocalServiceSearchHistory {

    private List<String> history;

    public LocalServiceSearchHistory() {
        history = new ArrayList<>();
    }

    public void load() {
        history.clear();
        String historyString = PreferenceUtils.getString("localservicesearchHistory",
                "[]");
        try {
            JSONArray historyArray = new JSONArray(historyString);
            for (int i = 0; i < historyArray.length(); i++) {
                // A stored value that is not a JSON array throws before this loop, leaving the
                // list empty.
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
     * Relies on a prior load: the new keyword goes first, and earlier ones follow with duplicates
     * dropped, stopping at ten. Adding b to [a, b, c] stores [b, a, c].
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
        PreferenceUtils.putString2("localservicesearchHistory", historyArray.toString());
    }

    public void clear() {
        PreferenceUtils.putString2("localservicesearchHistory", "[]");
    }

}
