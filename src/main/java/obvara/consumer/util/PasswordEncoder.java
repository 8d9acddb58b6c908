/*
 * Computes an MD5 digest of the UTF-8 bytes of the text and writes each byte as two hex digits.
 */
package obvara.consumer.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a login password before it is sent. Callers pass "password{salt}" (see
 * BaseFragment.getEncodedPassWord), the merge format of a salted MD5 password encoder; the result
 * is the MD5 digest as 32 lower-case hex digits.
 */
public class PasswordEncoder {

    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking after the shift drops the sign extension: byte -1 gives -1 >> 4 = -1,
                // masked to 15, so 'f'. A byte 0x0a gives "0a" with its leading zero, keeping the
                // result at 32 characters.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
