/*
 * A thin pass-through to PreferenceUtils: reads use a default and writes go through putString2. A
 * key saved here is the same preference key that any other PreferenceUtils caller reads.
 */
package obvara.consumer.tools;

import obvara.consumer.util.PreferenceUtils;

/**
 * Text saved under a key, kept in the app's preferences (PreferenceUtils) like the other stored
 * values.
 */
public class Content {

    public static String getStringContent(String key, String defValue) {
        return PreferenceUtils.getString(key, defValue);
    }

    public static void saveStringContent(String key, String value) {
        PreferenceUtils.putString2(key, value);
    }
}
