/*
 * Trims and upper-cases the number so a lower-case x passes, then dispatches on length. 18
 * characters get a digit check, a strict birth-date check on characters 6 to 13 and the weighted
 * check character. 15 characters get only the digit and birth-date checks.
 */
package obvara.consumer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks the number of a Chinese resident identity card: 18 characters (17 digits, then a digit or
 * X as the GB 11643 check character) with a real birth date, or the old 15-digit form.
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String idCard) {
        if (idCard == null) {
            return false;
        }
        String number = idCard.trim().toUpperCase(Locale.ROOT);
        if (number.length() == 18) {
            if (!number.substring(0, 17).matches("\\d{17}") || !isBirthDate(number.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (number.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum of the first 17 digits modulo 11 picks the expected last character,
            // e.g. a sum of 24 gives 2 and so 'X'.
            return CHECK_CODES[sum % 11] == number.charAt(17);
        }
        if (number.length() == 15) {
            return number.matches("\\d{15}") && isBirthDate("19" + number.substring(6, 12));
        }
        return false;
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects a day 30 in February instead of rolling it over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("18000101") >= 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
