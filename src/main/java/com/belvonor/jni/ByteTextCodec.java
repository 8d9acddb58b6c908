/*
 * Converts between bytes and Base64 text without line breaks, so the output fits on one header or
 * field line.
 */
package com.belvonor.jni;

import android.util.Base64;

/**
 * Turns the cipher bytes of YtBox into printable text (Base64, no line breaks) for headers and
 * request fields, and back.
 */
public class ByteTextCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // Text that is not valid Base64 makes android.util.Base64 throw IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
