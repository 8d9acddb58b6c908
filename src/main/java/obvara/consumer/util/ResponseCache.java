/*
 * An in-memory LRU map in which each read or write of a key marks it as most recent. Every access
 * holds a lock on the map itself, and the logging helpers turn null messages into text.
 */
package obvara.consumer.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps response texts in memory by key (the most recent {@link #MAX_ENTRIES}; a new value for a
 * key replaces the old one) and writes the request debug log.
 */
public class ResponseCache {

    private static final int MAX_ENTRIES = 64;

    /**
     * With access order (true), get also reorders entries. Reads therefore change the map and must
     * take the same lock as writes. Example: after 64 keys, putting a 65th removes the key least
     * recently read or written.
     */
    private static final Map<String, String> CACHE = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * Stores a response text under the key and logs it.
     */
    public static void put(String key, String value) {
        synchronized (CACHE) {
            CACHE.put(key, value);
        }
        // The log line is written after the lock is released, so logging never holds up other
        // threads using the cache.
        debug("ResponseCache", key + " -> " + value);
    }

    public static void save(String key, String value) {
        put(key, value);
    }

    /**
     * @return the text last stored under the key, or null
     */
    public static String get(String key) {
        synchronized (CACHE) {
            return CACHE.get(key);
        }
    }

    public static void log(String tag, String message) {
        // String.valueOf logs a null message as the text null.
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

}
