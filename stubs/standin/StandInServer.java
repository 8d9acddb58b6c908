/*
 * Stand-in for the app's servers (the mall, pay and cloud-mall hosts), which cannot be had here: plain HTTP on
 * loopback over the JDK's com.sun.net.httpserver. Requests are routed on the path alone through the route table (
 * row per path: operation, collection, envelope, slot), over an in-memory store seeded from data.json. What a job
 * writes is stored and read back. The app reaches it through the system property app.server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** Thrown by an operation to answer with the envelope's failure state and this message. */
    /** A picture that a handler of env "image" answers with, and the Set-Cookie that ties it to a session (or null). */
    public static class Image {
        final byte[] png;
        final String cookie;

        public Image(byte[] png, String cookie) {
            this.png = png;
            this.cookie = cookie;
        }
    }

    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    static final String[] IDENTITY = {"memberAccount", "customerAccount", "userAccount", "useraccount", "username",
            "userNumber", "menberAccount", "memberId", "memberid", "sn"};
    static final String[] PAGE = {"pagenum", "pageNo", "pageNum", "pageindex", "page"};
    static final String[] SIZE = {"pagesize", "pageSize", "pagecount", "rows"};

    private final HttpServer http;
    private final JSONObject routes;
    private final JSONObject store;
    private String lastMember = "";
    private String cookies = "";
    private byte[] body = new byte[0];
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port, new File(System.getProperty("standin.dir", "stubs/standin")));
    }

    private StandInServer(int port, File dir) throws IOException, JSONException {
        routes = merge(new File(dir, "routes"));
        store = merge(new File(dir, "data"));
        if (!store.has("docs")) {
            store.put("docs", new JSONObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The records of a collection, created empty on first use; tests read what a job stored here. */
    public JSONArray collection(String name) {
        JSONArray list = store.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                store.put(name, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    public String member(Map<String, String> params) {
        for (String key : IDENTITY) {
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return lastMember;
    }

    /** The value of a cookie that the request being answered sent, or null. */
    public String cookie(String name) {
        for (String pair : cookies.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals(name)) {
                return nameValue[1];
            }
        }
        return null;
    }

    /** The body of the request being answered as it was sent (a multipart upload's file is in it). */
    public byte[] body() {
        return body;
    }

    public void setMember(String account) {
        lastMember = account;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        String sent = exchange.getRequestHeaders().getFirst("Cookie");
        cookies = sent == null ? "" : sent;
        this.body = body;
        JSONObject route = routes.optJSONObject(path);
        if (route == null && path.matches("(?i).+\\.(png|jpe?g|gif)(@!\\d+)?")) {
            // a picture's path (with the size suffix the app may add) that no row names: the row "*.png"
            route = routes.optJSONObject("*.png");
            params.put("path", path);
        }
        String answer;
        int status = 200;
        if (route == null) {
            status = 404;
            answer = "{\"state\":\"FAIL\",\"message\":\"no route " + path + "\"}";
        } else if (route.optString("env").equals("image")) {
            Image image = picture(route, params);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            if (image.cookie != null) {
                setExactly(exchange.getResponseHeaders(), "Set-Cookie", image.cookie);
            }
            exchange.sendResponseHeaders(200, image.png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image.png);
            }
            return;
        } else {
            answer = answer(route, params);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Headers writes every name with only its first letter upper case ("Set-cookie"), while the app looks the
     * cookie up as "Set-Cookie", the way servers send it: the name goes into the header map as it is.
     */
    @SuppressWarnings("unchecked")
    private static void setExactly(com.sun.net.httpserver.Headers headers, String name, String value) throws IOException {
        try {
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private synchronized Image picture(JSONObject route, Map<String, String> params) throws IOException {
        try {
            return (Image) operate(route, params, new int[1]);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private synchronized String answer(JSONObject route, Map<String, String> params) {
        String envelope = route.optString("env", "mall");
        int[] total = {-1};
        try {
            Object data = operate(route, params, total);
            JSONObject reply = new JSONObject();
            if (envelope.equals("pay")) {
                reply.put("state", "success").put("msg", "");
            } else if (envelope.equals("suning")) {
                reply.put("isSuccess", true).put("returnMsg", "");
            } else if (envelope.equals("raw")) {
                return String.valueOf(data);
            } else {
                reply.put("state", "SUCCESS").put("message", "").put("dataList", new JSONArray())
                        .put("dataMap", new JSONObject()).put("totalCount", 0);
            }
            String slot = route.optString("slot", envelope.equals("pay") ? "databody"
                    : envelope.equals("suning") ? "result" : "dataList");
            for (String one : slot.split(",")) {
                place(reply, one.trim(), data);
            }
            if (total[0] >= 0 && !envelope.equals("pay") && !envelope.equals("suning")) {
                reply.put("totalCount", total[0]);
            }
            return reply.toString();
        } catch (Fail | JSONException e) {
            try {
                return envelope.equals("pay") ? new JSONObject().put("state", "fail").put("msg", e.getMessage()).toString()
                        : envelope.equals("suning") ? new JSONObject().put("isSuccess", false).put("returnMsg", e.getMessage()).toString()
                        : new JSONObject().put("state", "FAIL").put("message", e.getMessage()).toString();
            } catch (JSONException ignored) {
                return "{}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"state\":\"FAIL\",\"message\":\"" + e + "\"}";
        }
    }

    private Object operate(JSONObject route, Map<String, String> params, int[] total) throws Exception {
        String op = route.getString("op");
        String coll = route.optString("coll");
        String key = route.optString("key", "id");
        switch (op) {
            case "list": {
                List<JSONObject> found = find(route, params);
                total[0] = found.size();
                int size = number(params, SIZE, found.size());
                int page = number(params, PAGE, 1);
                JSONArray result = new JSONArray();
                for (int i = Math.max(0, (page - 1) * size); i < found.size() && i < page * size; i++) {
                    result.put(found.get(i));
                }
                return result;
            }
            case "get": {
                List<JSONObject> found = find(route, params);
                if (found.isEmpty()) {
                    throw new Fail("没有找到");
                }
                return found.get(0);
            }
            case "count":
                return find(route, params).size();
            case "doc":
                return store.getJSONObject("docs").get(route.getString("doc"));
            case "create": {
                JSONObject record = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    record.put(entry.getKey(), json(entry.getValue()));
                }
                if (!record.has(key)) {
                    record.put(key, newId());
                }
                if (route.has("owner")) {
                    record.put(route.getString("owner"), member(params));
                }
                collection(coll).put(record);
                return record;
            }
            case "update":
            case "flag":
            case "delete": {
                JSONArray list = collection(coll);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject record = list.getJSONObject(i);
                    if (!record.optString(key).equals(params.get(key))) {
                        continue;
                    }
                    if (op.equals("delete")) {
                        list.remove(i);
                    } else if (op.equals("flag")) {
                        String field = route.getString("field");
                        if (route.optBoolean("exclusive")) {
                            for (JSONObject other : find(route, params, false)) {
                                other.put(field, route.optString("off", "0"));
                            }
                        }
                        record.put(field, params.containsKey(field) ? params.get(field) : route.optString("value", "1"));
                    } else {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            record.put(entry.getKey(), json(entry.getValue()));
                        }
                    }
                    return record;
                }
                throw new Fail("没有找到");
            }
            case "handler": {
                // "Class.method" of this package: static Object method(StandInServer, Map<String, String>)
                String[] name = route.getString("handler").split("\\.");
                try {
                    return Class.forName("standin." + name[0]).getDeclaredMethod(name[1], StandInServer.class, Map.class)
                            .invoke(null, this, params);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
            default:
                throw new Fail("unknown operation " + op);
        }
    }

    private List<JSONObject> find(JSONObject route, Map<String, String> params) throws JSONException {
        return find(route, params, true);
    }

    /** Records of the route's collection matching its filter parameters (and owner); all of the owner's without. */
    public List<JSONObject> find(JSONObject route, Map<String, String> params, boolean filter) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = collection(route.optString("coll"));
        JSONArray filters = route.optJSONArray("filter");
        String owner = route.optString("owner", null);
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.getJSONObject(i);
            boolean match = owner == null || record.optString(owner).equals(member(params));
            for (int f = 0; filter && filters != null && f < filters.length(); f++) {
                String name = filters.getString(f);
                String value = params.get(name);
                if (value != null && !value.isEmpty() && !value.equals(record.optString(name))) {
                    match = false;
                }
            }
            if (match) {
                found.add(record);
            }
        }
        return found;
    }

    private static void place(JSONObject reply, String slot, Object data) throws JSONException {
        String[] parts = slot.split("\\.");
        JSONObject target = reply;
        for (int i = 0; i < parts.length - 1; i++) {
            JSONObject next = target.optJSONObject(parts[i]);
            if (next == null) {
                next = new JSONObject();
                target.put(parts[i], next);
            }
            target = next;
        }
        target.put(parts[parts.length - 1], data);
    }

    private static Object json(String value) {
        String text = value.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (JSONException ignored) {
            // plain text that only looks like JSON
        }
        return value;
    }

    private static int number(Map<String, String> params, String[] names, int fallback) {
        for (String name : names) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException | NullPointerException ignored) {
                // try the next name
            }
        }
        return fallback;
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject merge(File folder) throws IOException, JSONException {
        JSONObject merged = new JSONObject();
        File[] files = folder.listFiles((d, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File file : files) {
            JSONObject part = new JSONObject(read(file));
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = part.get(key);
                Object old = merged.opt(key);
                if (old instanceof JSONArray && value instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        ((JSONArray) old).put(((JSONArray) value).get(i));
                    }
                } else if (old instanceof JSONObject && value instanceof JSONObject) {
                    for (Iterator<String> inner = ((JSONObject) value).keys(); inner.hasNext(); ) {
                        String name = inner.next();
                        ((JSONObject) old).put(name, ((JSONObject) value).get(name));
                    }
                } else {
                    merged.put(key, value);
                }
            }
        }
        return merged;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
