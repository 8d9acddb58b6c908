/*
 * Computes the MD5 digest of a text, treating null as empty, and renders each byte as two
 * lower-case hex digits.
 */
package com.belvonor.app.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名：文本的MD5摘要（32位小写十六进制）
 */
public class SignUtils {

    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits; the caller appends its salt
     * to the text first.
     */
    public static String sign(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as "ff"
                // instead of a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is part of every Java platform
            throw new IllegalStateException(e);
        }
    }

}
