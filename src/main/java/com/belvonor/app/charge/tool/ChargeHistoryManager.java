/*
 * Keeps a short history of charge numbers as a JSON array of strings stored under the key
 * "chargeHistory" through Content. init replaces the in-memory list with the stored array and
 * falls back to an empty array when nothing is stored. addNumber and deleteNumber both rewrite the
 * stored array, capped at five entries. addNumber builds its array from the in-memory list, so
 * init has to run first for older entries to be kept.
 */
package com.belvonor.app.charge.tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obvara.consumer.tools.Content;

public class ChargeHistoryManager {

    private List<String> numbers = new ArrayList<>();

    public void init() {
        numbers.clear();
        String content = Content.getStringContent("chargeHistory", "[]");
        try {
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                numbers.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<String> getNumbers() {
        return numbers;
    }

    /**
     * Puts the new number first, then copies the other entries in list order and skips copies of
     * it. Example: list [b, a, c] and number a store [a, b, c]. The loop stops once five entries
     * are stored.
     */
    public void addNumber(String number) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(number);
        for (int i = 0; i < numbers.size(); i++) {
            if (!numbers.get(i).equals(number)) {
                jsonArray.put(numbers.get(i));
            }
            if (jsonArray.length() == 5) {
                break;
            }
        }
        Content.saveStringContent("chargeHistory", jsonArray.toString());
    }

    /**
     * Position must be a valid index into numbers, or remove throws before anything is saved; the
     * list left in memory is then stored, capped at five.
     */
    public void deleteNumber(int position) {
        numbers.remove(position);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < numbers.size(); i++) {
            jsonArray.put(numbers.get(i));
            if (jsonArray.length() == 5) {
                break;
            }
        }
        Content.saveStringContent("chargeHistory", jsonArray.toString());
    }

}
