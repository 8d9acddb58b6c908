/*
 * Sends form POSTs over HttpURLConnection on the caller's thread, turning every failure into an
 * empty reply, and builds the form and query strings (encode) that ParentFragment.creatUrl reuses.
 * A connection is opened through ServerSetting.openConnection, written with a fixed length, read
 * whole into memory and decoded with the charset the reply names, or UTF-8. isConnected checks the
 * active network without contacting any server.
 */
package com.belvonor.yitian.gogo.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvonor.app.stack.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP helper of the older screens. post() runs on the calling thread, so it is called
 * from AsyncTask.doInBackground. The server setting (ServerSetting) applies to every request.
 */
public class NetUtil {

    /**
     * Milliseconds, used for both connect and read, so a call can block about 15 s to connect and
     * up to 15 s more for each read that stalls.
     */
    private static final int TIMEOUT = 15000;

    private final Context context;

    public NetUtil(Context context) {
        // Only the application context is kept, so an instance may outlive the fragment that made
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * True when there is an active network that is connected.
     */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the pairs as a UTF-8 form and returns the reply text. Callers take an empty string as
     * a failed request, so "" is returned when the server cannot be reached or answers with an
     * error status.
     */
    public String post(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = ServerSetting.openConnection(new URL(url));
            // A url whose connection is not HTTP gets the failure value rather than a
            // ClassCastException; HTTPS connections are HttpURLConnections and pass.
            if (!(urlConnection instanceof HttpURLConnection)) {
                return "";
            }
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // setDoOutput(true) is needed before a body can be written.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is encoded first so its byte length is known; setFixedLengthStreamingMode
            // then sends Content-Length and streams the bytes instead of buffering them, and must
            // come before getOutputStream.
            byte[] body = encode(params).getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // getResponseCode completes the exchange; any status outside 200 to 299, such as 404
            // or 500, returns "" without reading the error body.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // Reads in 4096-byte chunks until end of stream and decodes only once everything
                // is in memory, so a multi-byte character split across two chunks still decodes
                // correctly.
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // Example: "text/html; charset=GBK" decodes as GBK and a reply with no charset as
                // UTF-8; an unknown charset name throws UnsupportedEncodingException, an
                // IOException, which also ends as "".
                return bytes.toString(charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Timeouts, unreachable hosts and a malformed url (MalformedURLException is an
            // IOException) all come here.
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                // Runs on every path once a connection was opened, the early returns included.
                connection.disconnect();
            }
        }
    }

    /**
     * "a=1&b=x+y": names and values URL-encoded as UTF-8, a null value as empty.
     */
    public static String encode(List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        // A null list gives "".
        if (params != null) {
            try {
                for (NameValuePair pair : params) {
                    // The separator goes before every pair but the first; example [a=1, b="x y",
                    // c=null] gives "a=1&b=x+y&c=".
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                    builder.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this is not expected to be reached.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            // Example: "text/html; Charset=\"utf-8\"" splits into "text/html" and
            // "Charset=\"utf-8\""; the lower-cased test matches the second part, the quotes are
            // removed and "utf-8" is returned in its original case.
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
