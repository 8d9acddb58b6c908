/*
 * Converts between date text and millisecond timestamps with SimpleDateFormat, building a new
 * formatter on every call. Parsing failures become null or 0, and unset times become an empty
 * text, so callers check those values instead of catching exceptions.
 */
package obvara.consumer.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and timestamps (milliseconds) in the device's time zone.
 */
public class DateUtils {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns null when the text is empty or does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A fresh formatter per call, since SimpleDateFormat keeps mutable state and is not
            // thread-safe; parsing is lenient by default.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Seconds since the epoch, or 0 when the text cannot be parsed.
     */
    public static long parseToSeconds(String text, String pattern) {
        Date date = parseDate(text, pattern);
        // Integer division truncates the milliseconds, e.g. 1500 ms gives 1 second.
        return date == null ? 0 : date.getTime() / 1000;
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"; an unset time (0 or less) gives an empty text.
     */
    public static String formatDateTime(long millis) {
        return millis > 0 ? format(millis, PATTERN_DATE_TIME) : "";
    }

    /**
     * "yyyy-MM-dd"; an unset time (0 or less) gives an empty text.
     */
    public static String formatDate(long millis) {
        return millis > 0 ? format(millis, PATTERN_DATE) : "";
    }

    /**
     * Formats a timestamp given as text (milliseconds). Empty text gives an empty result; text
     * that is not a number is returned unchanged, since it is then already a readable date.
     */
    public static String formatTimestamp(String millis, String pattern) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            // Trimmed first, so " 1000 " is read as the number 1000; the parsed value goes to
            // format with no check for 0.
            return format(Long.parseLong(millis.trim()), pattern);
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
