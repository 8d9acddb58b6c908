/*
 * Static helpers shared across screens for money formatting, countdown arithmetic, image url
 * completion, input validation and dialing. Many public methods are aliases that forward to one
 * implementation, so changing formatMoney, getImageUrl, isMobileNumber, isIdCard or callPhone
 * changes every alias as well. The three public static fields are mutable flags shared between
 * pages.
 */
package com.belvonor.app.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具：金额格式化、倒计时、图片地址、输入校验、拨打电话，以及几个页面间共用的标记
 */
public final class AppUtils {

    /**
     * Host that relative image paths (as returned by the upload service) are served from.
     */
    private static final String IMAGE_HOST = "http://upimg.example/";

    /**
     * Eleven digits, the first 1 and the second 3 to 9; callers' text is trimmed before matching.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD_15_PATTERN = Pattern.compile("^\\d{15}$");
    /**
     * Checks only the shape of the 18-character form; isIdCard verifies the last character
     * separately.
     */
    private static final Pattern ID_CARD_18_PATTERN = Pattern.compile("^\\d{17}[\\dXx]$");
    /**
     * Province abbreviation, a letter, then five letters or digits (six for new-energy plates);
     * the last one may be 挂/学/警/港/澳.
     */
    private static final Pattern CAR_LICENSE_PATTERN = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$");

    /**
     * One-shot marker set by the screen that opens the search page ("filter_mall" for a search of
     * the local mall); the search page reads it once and clears it.
     */
    public static String filterSource = "";

    /**
     * True while a specialty store page (NtgProductFragment) is open.
     */
    public static boolean ntgDetailOpened = false;

    /**
     * True while the nearby specialty store list (LocalNtgFragment) is open.
     */
    public static boolean ntgListOpened = false;

    private AppUtils() {
    }

    // ---------------------------------------------------------------- amounts

    /**
     * Two decimals, rounded half up, without grouping: 1234.5 gives "1234.50".
     */
    public static String formatMoney(double value) {
        // NaN and the infinities have no BigDecimal form, so they are formatted as "0.00" instead
        // of throwing.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        // Going through String.valueOf uses the shortest decimal text of the double, so 2.675
        // rounds half up to "2.68"; new BigDecimal(2.675) would hold the binary value just below
        // it and give "2.67".
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatPrice(double value) {
        return formatMoney(value);
    }

    public static String formatAmount(double value) {
        return formatMoney(value);
    }

    public static String formatDecimal(double value) {
        return formatMoney(value);
    }

    // ---------------------------------------------------------------- countdown

    /**
     * Seconds from serverTime until startTime (both epoch milliseconds), 0 once it has started,
     * or -1 when it is more than a day away and is shown as text instead of a clock.
     */
    public static int getRemainingSeconds(long serverTime, long startTime) {
        // Integer division truncates toward zero, so 1999 ms left gives 1 second; a start already
        // passed gives a negative count that is clamped to 0 below.
        long seconds = (startTime - serverTime) / 1000;
        // Exactly 24 hours (86400 seconds) is still shown as a clock; 86401 returns -1.
        if (seconds > 24 * 3600) {
            return -1;
        }
        return (int) Math.max(seconds, 0);
    }

    /**
     * HTML text for a start more than a day away, e.g. "距开始还有<font>2</font>天<font>3</font>小时".
     */
    public static String getCountdownText(long serverTime, long startTime) {
        long seconds = Math.max((startTime - serverTime) / 1000, 0);
        // Example: 183600 seconds gives 183600 / 86400 = 2 days, and the remaining 10800 seconds
        // give 3 hours; leftover minutes are dropped.
        long days = seconds / (24 * 3600);
        long hours = (seconds % (24 * 3600)) / 3600;
        return "距开始还有<font color=\"#E4393C\">" + days + "</font>天<font color=\"#E4393C\">"
                + hours + "</font>小时";
    }

    /**
     * Whole hours of a number of seconds as two digits, e.g. 3725 gives "01"; negative gives "00".
     */
    public static String formatHour(int seconds) {
        // The hour count does not wrap at 24, so 90000 seconds gives "25".
        return String.format(Locale.US, "%02d", Math.max(seconds, 0) / 3600);
    }

    /**
     * Minutes within the hour as two digits, e.g. 3725 gives "02"; negative gives "00".
     */
    public static String formatMinute(int seconds) {
        return String.format(Locale.US, "%02d", (Math.max(seconds, 0) % 3600) / 60);
    }

    /**
     * A seckill clock "HH:mm:ss" of a number of seconds, e.g. 3725 gives "01:02:05"; negative gives "00:00:00".
     */
    public static String formatSecond(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    public static String getHourText(int seconds) {
        return formatHour(seconds);
    }

    public static String getMinuteText(int seconds) {
        return formatMinute(seconds);
    }

    // ---------------------------------------------------------------- image urls

    /**
     * Full url of an image: full urls stay as they are, "//host/x" gets "http:", and a relative
     * path gets the image host; null or empty gives "".
     */
    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A scheme-relative url always gets http, never https.
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        // Leading slashes are dropped because the image host already ends with one, so "/a/b.png"
        // and "a/b.png" give the same url.
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        return IMAGE_HOST + url;
    }

    public static String fixImageUrl(String url) {
        return getImageUrl(url);
    }

    public static String formatImageUrl(String url) {
        return getImageUrl(url);
    }

    public static String toFullUrl(String url) {
        return getImageUrl(url);
    }

    public static String getBackgroundImageUrl(String url) {
        return getImageUrl(url);
    }

    // ---------------------------------------------------------------- validation

    public static boolean isMobileNumber(String text) {
        // Spaces around the number are trimmed away, but inner spaces or a leading "+" fail the
        // pattern.
        return text != null && MOBILE_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    /**
     * A 15-digit number, or 18 characters whose last one is the ISO 7064 check character.
     */
    public static boolean isIdCard(String text) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        // Fifteen-digit numbers have no check character, so only their length and digits are
        // checked.
        if (ID_CARD_15_PATTERN.matcher(text).matches()) {
            return true;
        }
        if (!ID_CARD_18_PATTERN.matcher(text).matches()) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        // The pattern has already guaranteed that the first 17 characters are digits, so charAt(i)
        // - '0' is always 0 to 9 before it is multiplied by its weight.
        for (int i = 0; i < 17; i++) {
            sum += (text.charAt(i) - '0') * weights[i];
        }
        // sum % 11 selects the expected check character from checks; upper-casing lets a
        // lower-case x match 'X'.
        return Character.toUpperCase(text.charAt(17)) == checks[sum % 11];
    }

    public static boolean isIdCardNumber(String text) {
        return isIdCard(text);
    }

    public static boolean isCarLicenseNumber(String text) {
        // Upper-casing before the match lets "京a12345" pass; the Chinese characters are unaffected
        // by Locale.US.
        return text != null && CAR_LICENSE_PATTERN.matcher(text.trim().toUpperCase(Locale.US)).matches();
    }

    /**
     * True when the first time (epoch milliseconds) is earlier than the second.
     */
    public static boolean isBefore(long first, long second) {
        return first < second;
    }

    /**
     * An insurance start date is valid from the day of now onwards: a date on an earlier day is
     * rejected.
     */
    public static boolean isValidTime(long now, long date) {
        // Calendar.getInstance uses the device's default time zone, so the day of now is the local
        // calendar day.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // A date at that midnight or later passes. Example: with now at 15:00 on some day, 00:00
        // of that same day is accepted, but 23:59 of the day before is rejected.
        return !isBefore(date, today.getTimeInMillis());
    }

    // ---------------------------------------------------------------- device

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callPhone(Context context, String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // On a device without a dialer the exception is logged and the method does nothing
            // else.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void dial(Context context, String phone) {
        callPhone(context, phone);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return ActivityLauncher.isPackageInstalled(context, packageName);
    }

}
