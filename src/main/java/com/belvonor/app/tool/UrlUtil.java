/*
 * Decodes percent-encoded text as UTF-8, turning "+" into a space; returns "" only if UTF-8 is
 * unsupported.
 */
package com.belvonor.app.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtil {

    public static String decode(String urlString) {
        String decode = "";
        try {
            decode = URLDecoder.decode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decode;
    }

}
