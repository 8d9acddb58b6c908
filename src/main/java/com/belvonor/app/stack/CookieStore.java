package com.belvonor.app.stack;

import android.content.Context;
import android.content.SharedPreferences;

import obvara.consumer.util.ResponseCache;

/**
 * Cookies keyed by the full url string in private preferences; init must run before any save or
 * get.
 */
public class CookieStore {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
    }

    public static void saveCookie(String url, String cookie) {
        preferences.edit().putString(url, cookie).apply();
    }

    static String getCookie(String url) {
        // the cookie value itself is not logged
        ResponseCache.debug("hz", "Cookie--->"+ url);
        // Unknown urls give an empty string rather than null.
        return preferences.getString(url, "");
    }

}
