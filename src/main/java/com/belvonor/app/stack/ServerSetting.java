/*
 * Redirects outgoing http(s) requests to a server read from a system property, and the property is
 * read again on every call, so a change applies to the next request. rewrite and origin both find
 * the authority with authorityStart and authorityEnd: it begins after "://" and ends at the first
 * '/', '?' or '#', or at the end of the url. openConnection rewrites a URL object's text and opens
 * a connection to the resulting URL.
 */
package com.belvonor.app.stack;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The one place that reads the server setting: the Java system property {@code app.server}
 * (for example {@code http://127.0.0.1:8080}). When it is set, every request URL has its
 * scheme://host[:port] replaced by it, keeping path and query; when it is unset or empty, URLs go
 * out as written.
 */
public final class ServerSetting {

    public static final String PROPERTY = "app.server";

    private ServerSetting() {
    }

    /**
     * @return the configured server without a trailing slash, or null when none is set
     */
    public static String getServer() {
        String server = System.getProperty(PROPERTY);
        if (server == null) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // A value made only of blanks or slashes counts as unset.
        return server.length() == 0 ? null : server;
    }

    /**
     * Replaces scheme://host[:port] of an http(s) url with the configured server. Urls of other
     * schemes, relative urls and null are returned unchanged, as is every url when no server is
     * set.
     */
    public static String rewrite(String url) {
        String server = getServer();
        if (server == null || url == null) {
            return url;
        }
        int authorityStart = authorityStart(url);
        if (authorityStart < 0) {
            return url;
        }
        return server + url.substring(authorityEnd(url, authorityStart));
    }

    /**
     * @return scheme://host[:port] of an http(s) url (the scheme and host in lower case), or the
     * url itself when it has no such part
     */
    public static String origin(String url) {
        if (url == null) {
            return null;
        }
        int authorityStart = authorityStart(url);
        if (authorityStart < 0) {
            return url;
        }
        return url.substring(0, authorityEnd(url, authorityStart)).toLowerCase();
    }

    /**
     * Opens a connection to the url after the server setting has been applied. The URL object
     * passed in is left as it is, so its host can still be checked by the caller.
     */
    public static URLConnection openConnection(URL url) throws IOException {
        return new URL(rewrite(url.toString())).openConnection();
    }

    private static int authorityStart(String url) {
        int schemeEnd = url.indexOf("://");
        // A "://" at index 0 means there is no scheme, so the url is handled like a relative one.
        if (schemeEnd <= 0) {
            return -1;
        }
        String scheme = url.substring(0, schemeEnd);
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return -1;
        }
        return schemeEnd + 3;
    }

    private static int authorityEnd(String url, int authorityStart) {
        for (int i = authorityStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                return i;
            }
        }
        return url.length();
    }

}
