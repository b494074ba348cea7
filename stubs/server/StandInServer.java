/*
 * Stand-in server for hhpartner (not app code): it replaces the outside services the app talks to,
 * which can't be had here. One JDK HttpServer on 127.0.0.1:18080 serves
 *   - PubNub's REST calls made by the PubNub 4.x SDK (PubNubStandIn),
 *   - the app's backend under /v1/ and /v2/, the phone verification API under /verify/ and the
 *     stored media files under /media/ and the base's account switch under /base/ (Backend),
 *   - the zip-zone GeoJSON at /zones/nyc-zip-code-tabulation-areas-polygons.geojson.
 * Start it with: bash stubs/server/run.sh [--seed FILE] [--port N]
 * This file holds the start-up, the HTTP plumbing and the request/reply helpers.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static void main(String[] args) throws Exception {
        int port = 18080;
        String seed = "stubs/server/seed.json";
        String zones = "stubs/server/zones.geojson";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--seed": seed = args[i + 1]; break;
                case "--zones": zones = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        String zonesText = new String(Files.readAllBytes(Paths.get(zones)), StandardCharsets.UTF_8);
        JsonObject seedJson = new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject();
        PubNubStandIn pubnub = new PubNubStandIn();
        Backend backend = new Backend(pubnub, seedJson, new JsonParser().parse(zonesText).getAsJsonObject());
        pubnub.hook = backend::onPublish;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            Reply reply;
            Req r = null;
            try {
                r = new Req(ex);
                if (r.seg(0).equals("zones") && r.method.equals("GET")
                        && "nyc-zip-code-tabulation-areas-polygons.geojson".equals(r.seg(1))) {
                    reply = Reply.raw(200, "application/json", zonesText.getBytes(StandardCharsets.UTF_8));
                } else {
                    reply = pubnub.handle(r);
                    if (reply == null) reply = backend.handle(r);
                }
            } catch (ApiError e) {
                reply = e.reply;
            } catch (Throwable t) {
                t.printStackTrace();
                JsonObject o = new JsonObject();
                o.addProperty("detail", "Server error: " + t);
                reply = Reply.json(500, o);
            }
            if (r == null || !r.quiet) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code);
            }
            send(ex, reply);
        });
        server.start();
        System.out.println("hhpartner stand-in server on http://127.0.0.1:" + port + "/ (seed " + seed + ")");
    }

    static void send(HttpExchange ex, Reply reply) {
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", reply.type);
            for (Map.Entry<String, String> e : reply.headers.entrySet()) putExact(h, e.getKey(), e.getValue());
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(reply.body);
                os.close();
            }
        } catch (IOException ignored) {
            // the client went away (a cancelled long poll)
        } finally {
            ex.close();
        }
    }

    /**
     * Headers lower-cases all but the first letter of a name; the app compares "X-Total" exactly, so
     * the name goes into the map as written (needs --add-opens jdk.httpserver/com.sun.net.httpserver).
     */
    @SuppressWarnings("unchecked")
    static void putExact(Headers h, String name, String value) {
        try {
            Field f = Headers.class.getDeclaredField("map");
            f.setAccessible(true);
            ((Map<String, List<String>>) f.get(h)).put(name, new ArrayList<>(Collections.singletonList(value)));
        } catch (Exception e) {
            h.set(name, value);
        }
    }

    /** Percent-decoding of a path segment ('+' stays '+'). */
    static String pathDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Form decoding of a query string or urlencoded body ('+' is a space). */
    static Map<String, String> formDecode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.put(k, v);
        }
        return m;
    }
}

/** An error reply thrown from anywhere in a handler. */
class ApiError extends RuntimeException {
    final Reply reply;

    ApiError(Reply reply) {
        super(null, null, false, false);
        this.reply = reply;
    }

    static ApiError detail(int code, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return new ApiError(Reply.json(code, o));
    }

    /** A DRF-style field error: {"field":["message"]}. */
    static ApiError field(String field, String message) {
        JsonObject o = new JsonObject();
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        a.add(message);
        o.add(field, a);
        return new ApiError(Reply.json(400, o));
    }
}

class Reply {
    final int code;
    final String type;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json", StandInServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply raw(int code, String type, byte[] body) {
        return new Reply(code, type, body);
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}

/** One request: method, decoded path segments, query, and the body's fields and files. */
class Req {
    final HttpExchange ex;
    final String method;
    final String rawPath;
    final List<String> seg = new ArrayList<>();
    final Map<String, String> query;
    final JsonObject params = new JsonObject();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final String host;
    final String text;
    JsonObject user;
    boolean quiet;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        this.rawPath = p.replaceAll("/{2,}", "/");
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) seg.add(StandInServer.pathDecode(s));
        }
        this.query = StandInServer.formDecode(ex.getRequestURI().getRawQuery());
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h != null ? h : "127.0.0.1:18080";
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        this.text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (text.startsWith("{")) {
            JsonElement e;
            try {
                e = new JsonParser().parse(text);
            } catch (com.google.gson.JsonParseException x) {
                throw ApiError.detail(400, "JSON parse error - " + x.getMessage());
            }
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) params.add(en.getKey(), en.getValue());
        } else if (!text.isEmpty() && !type.startsWith("application/json")) {
            for (Map.Entry<String, String> en : StandInServer.formDecode(text).entrySet()) {
                params.addProperty(en.getKey(), en.getValue());
            }
        }
    }

    String seg(int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    boolean isGet() {
        return method.equals("GET") || method.equals("HEAD");
    }

    /** A body field, or else a query parameter, as text; null when absent or JSON null. */
    String s(String k) {
        JsonElement e = params.get(k);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return query.get(k);
    }

    Integer i(String k) {
        String v = s(k);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            // A fractional value such as "2.5" is truncated to 2 here, where a DRF IntegerField
            // would reject it with a 400 field error.
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.field(k, "A valid integer is required.");
        }
    }

    Double d(String k) {
        String v = s(k);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.field(k, "A valid number is required.");
        }
    }

    Boolean b(String k) {
        String v = s(k);
        if (v == null || v.trim().isEmpty()) return null;
        v = v.trim().toLowerCase();
        // Any other non-blank text, such as "maybe", gives false here, where a DRF BooleanField
        // would reject it with a 400 field error.
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            if (attr(head, "filename") != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
