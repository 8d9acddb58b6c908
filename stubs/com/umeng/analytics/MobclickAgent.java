// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent: nothing is sent; each call is
// recorded in memory as "onPageStart:<page>", "onPageEnd:<page>", "onResume:<context class>" or
// "onPause:<context class>".
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> records = new ArrayList<>();

    public static void onPageStart(String pageName) {
        record("onPageStart:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("onPageEnd:" + pageName);
    }

    public static void onResume(Context context) {
        record("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause:" + context.getClass().getName());
    }

    private static synchronized void record(String entry) {
        records.add(entry);
    }

    /**
     * The calls recorded so far, oldest first.
     */
    public static synchronized List<String> getRecords() {
        // The Umeng agent has no such method; this one returns a copy, so callers cannot change
        // the log.
        return new ArrayList<>(records);
    }
}
