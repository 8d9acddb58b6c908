/*
 * Every reader and writer goes through getPreferences, so any call before init fails at once with
 * IllegalStateException. After init, one static instance serves the whole process. Each writer
 * opens its own editor for a single key, so two calls are never saved as one batch. The put
 * overloads only pass their arguments to the typed writers.
 */
package obvara.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's key/value store: one SharedPreferences file (the default one of the package), set up
 * by ObvaraApplication through init before any screen reads it.
 * <p>
 * The plain writers (put, putString, putBoolean) save in the background with apply(); the "2"
 * writers (putString2, putBoolean2, remove2) write the same file but wait for the disk with
 * commit(). Readers see both at once, since both update the in-memory copy first.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the static field never
        // holds on to a screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            throw new IllegalStateException("PreferenceUtils.init(Context) has not been called");
        }
        return preferences;
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    /**
     * A null Boolean is stored as false, so a later getBoolean gets false whatever default it
     * passes.
     */
    public static void put(String key, Boolean value) {
        putBoolean(key, value != null && value);
    }

    public static void putString2(String key, String value) {
        // commit() blocks the calling thread until the file has been written, unlike apply() in
        // the plain writers.
        getPreferences().edit().putString(key, value).commit();
    }

    public static void putBoolean2(String key, Boolean value) {
        getPreferences().edit().putBoolean(key, value != null && value).commit();
    }

    /**
     * Once the key is removed, contains returns false and the readers fall back to their defaults.
     */
    public static void remove2(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
