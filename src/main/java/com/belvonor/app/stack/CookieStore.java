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

    /**
     * Called by HttpClient for requests started before init, so cookies work without it.
     */
    static void initIfNeeded(Context context) {
        if (preferences == null && context != null) {
            Context application = context.getApplicationContext();
            init(application != null ? application : context);
        }
    }

    static boolean isReady() {
        return preferences != null;
    }

    /**
     * Cookies are kept per origin (scheme://host[:port]) of the url as it goes out, after the
     * server setting has been applied.
     */
    private static String key(String url) {
        return ServerSetting.origin(ServerSetting.rewrite(url));
    }

    public static void saveCookie(String url, String cookie) {
        preferences.edit().putString(key(url), cookie).apply();
    }

    static String getCookie(String url) {
        // the cookie value itself is not logged
        ResponseCache.debug("hz", "Cookie--->"+ url);
        // Unknown urls give an empty string rather than null.
        return preferences.getString(key(url), "");
    }

}
