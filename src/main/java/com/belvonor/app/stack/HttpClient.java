/*
 * Sends every request through one path. Each asynchronous request entry ends in start, which
 * builds a Call, records it in RUNNING under its Context, posts the start message and hands the
 * Call to a shared thread pool. The synchronous request runs the same perform on the caller's
 * thread. perform rewrites the url, encodes the parameters, sends and stores cookies, and returns
 * the body text or throws. A successful body is kept in ResponseCache under a key of method,
 * rewritten url and encoded parameters, and is read back under that key when a later identical
 * request fails.
 */
package com.belvonor.app.stack;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import obvara.consumer.util.ResponseCache;

/**
 * Sends {@link RequestParams} over HttpURLConnection: POST as a url-encoded form (the default) or
 * GET with the parameters in the query. The url first goes through {@link ServerSetting}. Cookies
 * stored for the url's origin are sent, and Set-Cookie answers are stored, through
 * {@link CookieStore}. Asynchronous calls run on a background thread and report to their
 * {@link Mission} on the main thread; everything started with a Context can be cancelled by that
 * Context.
 */
public class HttpClient {

    /**
     * Also prefixes the names of the pool's threads.
     */
    private static final String TAG = "HttpClient";
    private static final String CHARSET = "UTF-8";
    /**
     * Connect and read limits in milliseconds, 15 s and 30 s. Running over either throws
     * SocketTimeoutException, which failMessage turns into the timeout text.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Threads are made on demand and reused when idle, named HttpClient-1, HttpClient-2 and so on.
     * As daemons they never keep the process alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Requests and tasks still running, by the Context that started them.
     */
    private static final Map<Context, List<Object>> RUNNING = new HashMap<>();

    // ---------------------------------------------------------------- asynchronous requests

    public static void request(Context context, RequestParams params, RequestCallback callback) {
        // The four Context overloads behave the same way: cookies are both sent and saved.
        start(context, params, true, true, callback);
    }

    public static void execute(Context context, RequestParams params, RequestCallback callback) {
        start(context, params, true, true, callback);
    }

    public static void send(Context context, RequestParams params, RequestCallback callback) {
        start(context, params, true, true, callback);
    }

    public static void post(Context context, RequestParams params, RequestCallback callback) {
        start(context, params, true, true, callback);
    }

    /**
     * Starts a request on a background thread. The mission gets start, then success (a
     * {@link RequestMessage} with the response text), cache (the last stored response, when the
     * request failed and the params use the cache) or fail (a {@link MissionMessage} with the
     * reason), then finish.
     *
     * @param sendCookie send the cookie stored for the url's origin
     * @param saveCookie store the cookies the server sets
     */
    public static void start(Context context, RequestParams params, boolean sendCookie, boolean saveCookie,
                             Mission mission) {
        // Readies the cookie store first, because perform checks CookieStore.isReady and skips
        // cookies when the store is not ready.
        CookieStore.initIfNeeded(context);
        // The Call copies the url, method, parameter list and cache key now, so changing params
        // after this call does not alter the request.
        Call call = new Call(context, params, sendCookie, saveCookie, mission);
        // Registered before the pool runs it, so cancel(context) finds the Call even if its thread
        // has not started.
        register(context, call);
        // Start is posted to the main thread from here, ahead of anything the worker posts later,
        // so the mission receives it first.
        call.deliver(new MissionMessage(Mission.PROGRESS_START, "PROGRESS_START"));
        EXECUTOR.execute(call);
    }

    // ---------------------------------------------------------------- synchronous requests

    /**
     * Sends the request on the calling thread (never the main thread).
     *
     * @return the response text, or "" when the request failed
     */
    public static String request(RequestParams params) {
        return request(params, true, true);
    }

    public static String requestSync(RequestParams params) {
        return request(params, true, true);
    }

    public static String post(RequestParams params) {
        return request(params, true, true);
    }

    public static String request(RequestParams params, boolean sendCookie, boolean saveCookie) {
        // The key is made once and used both to store a fresh response and to look up an old one.
        String cacheKey = cacheKey(params);
        try {
            // No Call is passed, so a synchronous request cannot be cancelled and runs until it
            // ends or times out.
            String result = perform(params.getUrl(), params.getMethod(), new ArrayList<>(params.getParams()),
                    sendCookie, saveCookie, null);
            if (params.isUseCache()) {
                ResponseCache.put(cacheKey, result);
            }
            return result;
        } catch (Exception e) {
            ResponseCache.log(TAG, "request failed: " + params.getUrl() + " " + e);
            if (params.isUseCache()) {
                String cached = ResponseCache.get(cacheKey);
                if (cached != null) {
                    return cached;
                }
            }
            // When the cache is off or holds nothing, a failure gives the empty string, the same
            // value an empty response body gives.
            return "";
        }
    }

    // ---------------------------------------------------------------- tasks

    /**
     * Runs the task on a background thread; it reports through the handler it was given.
     */
    public static void execute(Context context, MissionTask<?> task) {
        runTask(context, task);
    }

    public static void request(Context context, MissionTask<?> task) {
        runTask(context, task);
    }

    public static void post(Context context, MissionTask<?> task) {
        runTask(context, task);
    }

    private static void runTask(final Context context, final MissionTask<?> task) {
        CookieStore.initIfNeeded(context);
        // Registered like a Call, but cancel reaches a task only through
        // CancellableRunnable.finish; a task of any other kind is just dropped from the map.
        register(context, task);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only RuntimeException is caught here, and results go through the task's own
                    // handler.
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // Always unregisters, so the context's entry disappears once its last item
                    // ends.
                    unregister(context, task);
                }
            }
        });
    }

    // ---------------------------------------------------------------- cancelling

    /**
     * Stops every request and task started with the context: running connections are closed and
     * no further callbacks are delivered.
     */
    public static void cancel(Context context) {
        List<Object> running;
        // The list is taken out under the lock and worked through outside it, so disconnecting
        // never holds up register or unregister on other threads.
        synchronized (RUNNING) {
            running = RUNNING.remove(context);
        }
        // Null when nothing was started with this context or everything has already finished.
        if (running == null) {
            return;
        }
        for (Object item : running) {
            if (item instanceof Call) {
                ((Call) item).cancel();
            } else if (item instanceof CancellableRunnable) {
                ((CancellableRunnable) item).finish();
            }
        }
    }

    public static void cancelRequests(Context context) {
        cancel(context);
    }

    public static void release(Context context) {
        cancel(context);
    }

    /**
     * One list per Context. The map keeps a strong reference to each Context until its last item
     * unregisters or cancel removes it.
     */
    private static void register(Context context, Object item) {
        synchronized (RUNNING) {
            List<Object> running = RUNNING.get(context);
            if (running == null) {
                running = new ArrayList<>();
                RUNNING.put(context, running);
            }
            running.add(item);
        }
    }

    private static void unregister(Context context, Object item) {
        synchronized (RUNNING) {
            List<Object> running = RUNNING.get(context);
            if (running != null) {
                // After cancel has removed the context's list, this finds nothing and does
                // nothing.
                running.remove(item);
                if (running.isEmpty()) {
                    RUNNING.remove(context);
                }
            }
        }
    }

    // ---------------------------------------------------------------- the request itself

    private static class Call implements Runnable {

        private final Context context;
        private final String url;
        private final String method;
        private final List<RequestParam> params;
        private final boolean sendCookie;
        private final boolean saveCookie;
        private final boolean useCache;
        private final String cacheKey;
        private final Mission mission;
        /**
         * Written by cancel on the cancelling thread and read by the worker and the main thread,
         * hence volatile.
         */
        private volatile boolean cancelled = false;
        /**
         * Set by perform on the worker thread and read by cancel, which may run on any thread.
         */
        private volatile HttpURLConnection connection;

        Call(Context context, RequestParams requestParams, boolean sendCookie, boolean saveCookie, Mission mission) {
            this.context = context;
            this.url = requestParams.getUrl();
            this.method = requestParams.getMethod();
            this.params = new ArrayList<>(requestParams.getParams());
            this.sendCookie = sendCookie;
            this.saveCookie = saveCookie;
            this.useCache = requestParams.isUseCache();
            this.cacheKey = cacheKey(requestParams);
            this.mission = mission;
        }

        @Override
        public void run() {
            try {
                // Passing this lets perform publish the connection so that cancel can close it.
                String result = perform(url, method, params, sendCookie, saveCookie, this);
                if (useCache) {
                    ResponseCache.put(cacheKey, result);
                }
                deliver(new RequestMessage(Mission.PROGRESS_SUCCESS, "PROGRESS_SUCCESS", result));
            } catch (Exception e) {
                // Closing the connection in cancel makes the pending read or write throw, and that
                // failure is not reported.
                if (!cancelled) {
                    ResponseCache.log(TAG, "request failed: " + url + " " + e);
                    // Cached text, when present, replaces the failure: the mission gets cache
                    // instead of fail.
                    String cached = useCache ? ResponseCache.get(cacheKey) : null;
                    if (cached != null) {
                        deliver(new RequestMessage(Mission.PROGRESS_CACHE, "PROGRESS_CACHE", cached));
                    } else {
                        deliver(new MissionMessage(Mission.PROGRESS_FAIL, failMessage(e)));
                    }
                }
            } finally {
                // Finish is always attempted, after success, cache or fail, but deliver drops it
                // when the call was cancelled.
                deliver(new MissionMessage(Mission.PROGRESS_FINISH, "PROGRESS_FINISH"));
                unregister(context, this);
            }
        }

        void deliver(final MissionMessage message) {
            // The flag is checked once before posting and again on the main thread, so a cancel
            // that lands between the two still stops the hook.
            if (cancelled || mission == null) {
                return;
            }
            Mission.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        mission.dispatch(message);
                    }
                }
            });
        }

        void cancel() {
            cancelled = true;
            // The flag is set before the connection is read, and perform sets the connection
            // before checking the flag. Whichever runs second sees the other's write, so the
            // request stops either way.
            HttpURLConnection running = connection;
            if (running != null) {
                running.disconnect();
            }
        }
    }

    /**
     * A response whose status is not 2xx.
     */
    private static class StatusException extends IOException {

        final int code;

        StatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /**
     * A non-2xx status gives the server-busy text with its code, for example 503. A timeout gives
     * the timeout text. Any other failure, including a malformed url, gives the check-network
     * text.
     */
    private static String failMessage(Exception e) {
        if (e instanceof StatusException) {
            return "服务器繁忙（" + ((StatusException) e).code + "），请稍候再试";
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍候再试";
        } else {
            return "网络连接失败，请检查网络后重试";
        }
    }

    /**
     * For example, POST with rewritten url U and parameters a=1 and b=2 gives "POST U?a=1&b=2".
     * The same parameters in another order give another key, and with no parameters the key ends
     * in "?".
     */
    private static String cacheKey(RequestParams params) {
        return params.getMethod() + " " + ServerSetting.rewrite(params.getUrl()) + "?"
                + encode(params.getParams());
    }

    /**
     * Form-encodes in list order with UTF-8, so name k with value "a b" becomes "k=a+b". Every
     * Java runtime supports UTF-8, so the catch is not expected to run.
     */
    private static String encode(List<RequestParam> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (RequestParam param : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(param.getName(), CHARSET))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static String perform(String url, String method, List<RequestParam> params, boolean sendCookie,
                                  boolean saveCookie, Call call) throws IOException {
        // Only the connection goes to the rewritten target; cookies are read and stored under the
        // url as given.
        String target = ServerSetting.rewrite(url);
        String form = encode(params);
        boolean get = RequestParams.METHOD_GET.equalsIgnoreCase(method);
        // For GET the form joins the query: "list?page=1" with size=10 becomes
        // "list?page=1&size=10", and "list" becomes "list?size=10".
        if (get && form.length() > 0) {
            target = target + (target.indexOf('?') >= 0 ? "&" : "?") + form;
        }
        // openConnection does not contact the server yet; the request goes out with
        // getOutputStream or getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        if (call != null) {
            // Published before the cancelled check; Call.cancel relies on this order.
            call.connection = connection;
            if (call.cancelled) {
                throw new IOException("cancelled");
            }
        }
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Keeps the platform's HTTP cache out, so the only stored responses are those in
            // ResponseCache.
            connection.setUseCaches(false);
            // Any method other than GET, matched without regard to case, is sent as POST.
            connection.setRequestMethod(get ? RequestParams.METHOD_GET : RequestParams.METHOD_POST);
            connection.setRequestProperty("Accept-Charset", CHARSET);
            if (sendCookie && CookieStore.isReady()) {
                String cookie = cookieHeader(CookieStore.getCookie(url));
                // When no cookie survives parsing, no Cookie header is sent.
                if (cookie.length() > 0) {
                    connection.setRequestProperty("Cookie", cookie);
                }
            }
            if (!get) {
                byte[] body = form.getBytes(CHARSET);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // The form is ASCII after URL encoding, so its byte length equals its character
                // count, and the body streams with that fixed length.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Sends the request if it has not gone yet and waits for the status line.
            int code = connection.getResponseCode();
            // Cookies are saved before the status check, so a non-2xx response can still set or
            // clear them.
            if (saveCookie && CookieStore.isReady()) {
                saveCookies(url, connection.getHeaderFields());
            }
            ResponseCache.log(TAG, (get ? "GET " : "POST ") + target + " -> " + code);
            if (code < 200 || code >= 300) {
                // The error body is closed unread, so callers learn only the status code.
                InputStream error = connection.getErrorStream();
                if (error != null) {
                    error.close();
                }
                throw new StatusException(code);
            }
            // Decoded with the charset named in Content-Type, or with UTF-8 when none is named.
            return readText(connection.getInputStream(), charsetOf(connection.getContentType()));
        } finally {
            // Runs on success and failure alike; by then a successful body has been read
            // completely into memory.
            connection.disconnect();
        }
    }

    private static String readText(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // An unknown charset name makes toString throw UnsupportedEncodingException, an
            // IOException, so the request counts as failed.
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * Searches for a charset parameter without regard to case, so "text/html; Charset=\"GBK\""
     * yields GBK. A missing or empty charset yields UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String charset = part.substring(8).trim().replace("\"", "");
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return CHARSET;
    }

    // ---------------------------------------------------------------- cookies

    private static final String[] COOKIE_ATTRIBUTES = {"path", "domain", "expires", "max-age", "secure",
            "httponly", "samesite", "version", "comment", "priority"};

    /**
     * Reads name=value pairs from stored cookie text, which may be joined Set-Cookie lines with
     * their attributes; the attributes are left out.
     */
    private static Map<String, String> parseCookies(String text) {
        // LinkedHashMap keeps names in first-seen order. A repeated name takes the later value but
        // keeps its first position.
        Map<String, String> cookies = new LinkedHashMap<>();
        if (text == null) {
            return cookies;
        }
        for (String part : text.split(";")) {
            part = part.trim();
            int equals = part.indexOf('=');
            // Splits at the first '=', so "t=x=y" gives the name t with the value "x=y".
            String name = (equals < 0 ? part : part.substring(0, equals)).trim();
            // Skips parts with no name before '=', such as "Secure" or "=x", and skips attribute
            // names, so "a=1; Path=/; b=2" gives a=1 and b=2. A cookie whose own name matches an
            // attribute is dropped as well.
            if (equals <= 0 || isCookieAttribute(name)) {
                continue;
            }
            cookies.put(name, part.substring(equals + 1).trim());
        }
        return cookies;
    }

    private static boolean isCookieAttribute(String name) {
        for (String attribute : COOKIE_ATTRIBUTES) {
            if (attribute.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives "a=1; b=2", the form of a Cookie request header and also the form kept in the store.
     */
    private static String joinCookies(Map<String, String> cookies) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }

    private static String cookieHeader(String stored) {
        return joinCookies(parseCookies(stored));
    }

    /**
     * Merges the cookies a response sets into those stored for the url; a cookie set with an
     * empty value or Max-Age=0 is removed.
     */
    private static void saveCookies(String url, Map<String, List<String>> headers) {
        if (headers == null) {
            return;
        }
        Map<String, String> cookies = null;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // HttpURLConnection's header map uses a null key for the status line, and the header
            // name is matched without regard to case.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            if (cookies == null) {
                // Stored cookies are read only once a Set-Cookie header appears, so a response
                // without one leaves the store untouched.
                cookies = parseCookies(CookieStore.getCookie(url));
            }
            for (String line : header.getValue()) {
                // Only the first part carries the name and value; the rest are attributes, and
                // only Max-Age=0 among them is checked.
                String[] parts = line.split(";");
                int equals = parts[0].indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String name = parts[0].substring(0, equals).trim();
                String value = parts[0].substring(equals + 1).trim();
                // An empty value removes the cookie: "sid=; Path=/" drops sid, and so does "sid=1;
                // Max-Age=0".
                boolean expired = value.length() == 0;
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].trim().equalsIgnoreCase("Max-Age=0")) {
                        expired = true;
                    }
                }
                if (expired) {
                    cookies.remove(name);
                } else {
                    cookies.put(name, value);
                }
            }
        }
        if (cookies != null) {
            // The merged set replaces what was stored, even when removals have left it empty.
            CookieStore.saveCookie(url, joinCookies(cookies));
        }
    }

}
