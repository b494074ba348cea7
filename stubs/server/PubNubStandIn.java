/*
 * Stand-in for PubNub's servers (part of the hhpartner stand-in server, not app code). It serves the
 * REST calls that the PubNub Java SDK 4.19.0 makes for the calls the app uses, with the reply
 * shapes that SDK parses:
 *   GET /time/0                                               -> [tt]
 *   GET /publish/{pub}/{sub}/0/{channel}/0/{json}  (and POST) -> [1,"Sent","tt"]
 *   GET /v2/subscribe/{sub}/{ch1,ch2}/0?tt=&tr=               -> {"t":{"t":"tt","r":1},"m":[...]}
 *       (tt=0 answers at once with the current timetoken; otherwise a long poll of at most
 *        WAIT_MS for messages newer than tt on those channels)
 *   GET /v2/history/sub-key/{sub}/channel/{ch}?count&start&end&reverse&include_token
 *                                                             -> [[msg | {"message","timetoken"}],start,end]
 *   GET /v2/presence/sub-key/{sub}/channel/{chs}/leave|heartbeat -> {"status":200,...}
 *   GET /v1/push/sub-key/{sub}/devices/{token}?add=|remove=&type= -> [1,"Modified Channels"]
 *   GET /v1/push/sub-key/{sub}/devices/{token}                -> ["channel",...]
 *   GET /v1/push/sub-key/{sub}/devices/{token}/remove         -> [1,"Removed Device"]
 * Channels, their messages with timetokens, and push registrations live in memory. Keys are not
 * checked. Every publish is also handed to the backend (hook), which records customer-side
 * offers and cancels that tests publish.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

class PubNubStandIn {
    static final long WAIT_MS = 20000;
    static final int MAX_PER_CHANNEL = 1000;

    static final class Msg {
        final String channel;
        final long tt;
        final JsonElement payload;
        final String uuid;

        Msg(String channel, long tt, JsonElement payload, String uuid) {
            this.channel = channel;
            this.tt = tt;
            this.payload = payload;
            this.uuid = uuid;
        }
    }

    private final Object lock = new Object();
    private long lastTt;
    /** every message in publish order (for subscribe) */
    private final List<Msg> log = new ArrayList<>();
    /** stored messages per channel (for history) */
    private final Map<String, List<Msg>> history = new HashMap<>();
    /** push registrations: device token -> channels */
    private final Map<String, Set<String>> push = new HashMap<>();
    BiConsumer<String, JsonElement> hook;

    private long nextTt() {
        lastTt = Math.max(System.currentTimeMillis() * 10000L, lastTt + 1);
        return lastTt;
    }

    private long currentTt() {
        return Math.max(System.currentTimeMillis() * 10000L, lastTt);
    }

    /** Publishes a message; used by the REST call and by the backend. Returns its timetoken. */
    long publish(String channel, JsonElement message, String uuid, boolean store) {
        long tt;
        synchronized (lock) {
            tt = nextTt();
            Msg m = new Msg(channel, tt, message, uuid);
            log.add(m);
            if (log.size() > 20000) log.subList(0, 10000).clear();
            if (store) {
                List<Msg> h = history.computeIfAbsent(channel, k -> new ArrayList<>());
                h.add(m);
                if (h.size() > MAX_PER_CHANNEL) h.remove(0);
            }
            lock.notifyAll();
        }
        System.out.println("[pubnub] " + channel + " <- " + message);
        if (hook != null) hook.accept(channel, message);
        return tt;
    }

    /** Returns null when the request is not a PubNub call. */
    Reply handle(Req r) {
        String s0 = r.seg(0), s1 = r.seg(1);
        if (s0.equals("time") && s1.equals("0")) {
            r.quiet = true;
            JsonArray a = new JsonArray();
            synchronized (lock) {
                a.add(currentTt());
            }
            return Reply.json(200, a);
        }
        if (s0.equals("publish") && r.seg.size() >= 6) {
            return publishCall(r);
        }
        if (s0.equals("v2") && s1.equals("subscribe") && r.seg.size() >= 4) {
            return subscribe(r, channels(r.seg(3)));
        }
        if (s0.equals("v2") && s1.equals("history") && r.seg(4).equals("channel")) {
            return history(r, r.seg(5));
        }
        // Presence keeps no state here, so leave and heartbeat always answer 200 OK without
        // changing anything, while PubNub tracks who is subscribed to each channel.
        if (s0.equals("v2") && s1.equals("presence") && r.seg(4).equals("channel")) {
            r.quiet = true;
            JsonObject o = new JsonObject();
            o.addProperty("status", 200);
            o.addProperty("message", "OK");
            if (r.seg(6).equals("leave")) o.addProperty("action", "leave");
            o.addProperty("service", "Presence");
            return Reply.json(200, o);
        }
        if (s0.equals("v1") && s1.equals("push") && r.seg(4).equals("devices")) {
            return pushCall(r, r.seg(5), r.seg(6).equals("remove"));
        }
        return null;
    }

    private static List<String> channels(String s) {
        List<String> out = new ArrayList<>();
        for (String c : s.split(",")) {
            if (!c.isEmpty() && !c.equals(",")) out.add(c);
        }
        return out;
    }

    private Reply publishCall(Req r) {
        String channel = r.seg(4);
        String text;
        if (r.method.equals("POST")) {
            text = r.text;
        } else {
            text = r.seg.size() >= 7 ? r.seg(6) : "";
        }
        JsonElement message;
        try {
            message = new JsonParser().parse(text);
        } catch (JsonParseException e) {
            message = null;
        }
        JsonArray a = new JsonArray();
        if (message == null || message.isJsonNull() && !text.equals("null")) {
            a.add(0);
            a.add("Invalid JSON");
            a.add(String.valueOf(currentTt()));
            return Reply.json(400, a);
        }
        // No size limit is enforced, so a message of any length is stored and delivered, while
        // PubNub rejects publishes larger than 32 KiB.
        long tt = publish(channel, message, r.query.get("uuid"), !"0".equals(r.query.get("store")));
        a.add(1);
        a.add("Sent");
        a.add(String.valueOf(tt));
        return Reply.json(200, a);
    }

    private Reply subscribe(Req r, List<String> channels) {
        r.quiet = true;
        long tt = 0;
        try {
            tt = Long.parseLong(r.query.getOrDefault("tt", "0"));
        } catch (NumberFormatException ignored) {
        }
        Set<String> wanted = new HashSet<>(channels);
        long deadline = System.currentTimeMillis() + WAIT_MS;
        JsonArray m = new JsonArray();
        long next;
        synchronized (lock) {
            if (tt == 0) {
                next = currentTt();
            } else {
                while (true) {
                    long last = 0;
                    for (Msg msg : log) {
                        if (msg.tt > tt && wanted.contains(msg.channel)) {
                            m.add(envelope(msg));
                            last = msg.tt;
                            if (m.size() >= 100) break;
                        }
                    }
                    if (m.size() >= 100) {
                        next = last;
                        break;
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (m.size() > 0 || left <= 0) {
                        next = currentTt();
                        break;
                    }
                    try {
                        lock.wait(left);
                    } catch (InterruptedException e) {
                        next = currentTt();
                        break;
                    }
                }
            }
        }
        if (m.size() > 0) r.quiet = false;
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(next));
        t.addProperty("r", 1);
        JsonObject o = new JsonObject();
        o.add("t", t);
        o.add("m", m);
        return Reply.json(200, o);
    }

    private static JsonObject envelope(Msg msg) {
        JsonObject p = new JsonObject();
        p.addProperty("t", String.valueOf(msg.tt));
        p.addProperty("r", 1);
        JsonObject e = new JsonObject();
        e.addProperty("a", "1");
        e.addProperty("f", 0);
        if (msg.uuid != null) e.addProperty("i", msg.uuid);
        e.add("p", p);
        // The key is always the fixed text "sub-key", while PubNub puts the request's actual
        // subscribe key in each envelope.
        e.addProperty("k", "sub-key");
        e.addProperty("c", msg.channel);
        e.add("d", msg.payload);
        e.addProperty("b", msg.channel);
        return e;
    }

    private Reply history(Req r, String channel) {
        int count = 100;
        try {
            count = Math.max(1, Math.min(100, Integer.parseInt(r.query.getOrDefault("count", "100"))));
        } catch (NumberFormatException ignored) {
        }
        Long start = parseLong(r.query.get("start"));
        Long end = parseLong(r.query.get("end"));
        boolean reverse = "true".equals(r.query.get("reverse"));
        boolean withTt = "true".equals(r.query.get("include_token"));
        List<Msg> picked = new ArrayList<>();
        synchronized (lock) {
            for (Msg m : history.getOrDefault(channel, new ArrayList<>())) {
                if (start != null && m.tt >= start) continue;
                if (end != null && m.tt < end) continue;
                picked.add(m);
            }
        }
        if (picked.size() > count) {
            picked = reverse ? picked.subList(0, count) : picked.subList(picked.size() - count, picked.size());
        }
        JsonArray items = new JsonArray();
        for (Msg m : picked) {
            if (withTt) {
                JsonObject o = new JsonObject();
                o.add("message", m.payload);
                o.addProperty("timetoken", m.tt);
                items.add(o);
            } else {
                items.add(m.payload);
            }
        }
        JsonArray a = new JsonArray();
        a.add(items);
        a.add(picked.isEmpty() ? 0 : picked.get(0).tt);
        a.add(picked.isEmpty() ? 0 : picked.get(picked.size() - 1).tt);
        return Reply.json(200, a);
    }

    private static Long parseLong(String s) {
        try {
            return s == null ? null : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Reply pushCall(Req r, String device, boolean removeDevice) {
        JsonArray a = new JsonArray();
        synchronized (lock) {
            // The type query parameter is ignored and registrations are keyed by device token
            // alone, so one token shares a single channel set across push types, while PubNub
            // requires a type and keeps registrations per type.
            Set<String> chs = push.computeIfAbsent(device, k -> new LinkedHashSet<>());
            String add = r.query.get("add"), remove = r.query.get("remove");
            if (removeDevice) {
                push.remove(device);
                a.add(1);
                a.add("Removed Device");
            } else if (add != null || remove != null) {
                if (add != null) chs.addAll(Arrays.asList(add.split(",")));
                if (remove != null) chs.removeAll(Arrays.asList(remove.split(",")));
                a.add(1);
                a.add("Modified Channels");
            } else {
                for (String c : chs) a.add(c);
            }
        }
        return Reply.json(200, a);
    }
}
