/*
 * Builds a new Gson on each call whose Date fields are read and written in
 * DateUtils.PATTERN_DATE_TIME.
 */
package obvara.consumer.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One place that configures Gson for the server's JSON (dates as "yyyy-MM-dd HH:mm:ss").
 */
public class GsonUtils {

    public static Gson createGson() {
        return new GsonBuilder()
                .setDateFormat(DateUtils.PATTERN_DATE_TIME)
                .create();
    }
}
