package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the push SDK's servers (users, static, gpskeeper, events and event-action hosts, and
 * the click tracker). Devices, their status and segments, messages, triggers, conditions and the
 * events and locations they send are kept in memory; every answer is computed from them and the
 * request, in the SDK's envelope {"status":"OK","result":{...}} (errors: "NG" with an ecode).
 */
public final class SdkRoutes {

    /** A registered device: its popinfo ID, whether activated, and what it last posted. */
    public static final class Device {
        public final String popinfoId;
        public final String created;
        public boolean active;
        public final JSONObject status = new JSONObject();
        public final Map<String, List<String>> segments = new LinkedHashMap<>();
        public final List<JSONObject> events = new ArrayList<>();
        public final List<JSONObject> locations = new ArrayList<>();
        public final List<Long> hits = new ArrayList<>();
        public String lastSync;

        public Device(String popinfoId, String created) {
            this.popinfoId = popinfoId;
            this.created = created;
        }
    }

    /** One offered segment value (key_id/value_id with their names). */
    private static final class Segment {
        final String keyId, keyName, valueId, valueName;
        final boolean multiple, isDefault;

        Segment(String keyId, String keyName, String valueId, String valueName, boolean multiple, boolean isDefault) {
            this.keyId = keyId;
            this.keyName = keyName;
            this.valueId = valueId;
            this.valueName = valueName;
            this.multiple = multiple;
            this.isDefault = isDefault;
        }
    }

    public static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final List<JSONObject> messages = new ArrayList<>();
    private static final List<Segment> segmentCatalog = new ArrayList<>();
    private static final JSONArray whitelist = new JSONArray();
    private static final JSONObject triggers = new JSONObject();
    private static final JSONArray conditions = new JSONArray();
    private static final Map<Long, JSONObject> inappMessages = new LinkedHashMap<>();
    private static final Map<String, String> clickTargets = new LinkedHashMap<>();
    private static final AtomicLong messageIds = new AtomicLong(1000);
    public static int locationIntervalMinutes = 5;

    private SdkRoutes() {
    }

    public static void register(StubServer server) {
        server.on("POST", "/api/3.0/users/id_register/android/", SdkRoutes::idRegister);
        server.on("POST", "/api/3.0/users/activate/android/", SdkRoutes::activate);
        server.on("GET", "/api/3.0/users/status/android/", SdkRoutes::getStatus);
        server.on("POST", "/api/3.0/users/status/android/", SdkRoutes::postStatus);
        server.on("POST", "/api/3.0/users/sync/android/", SdkRoutes::sync);
        server.on("GET", "/api/3.0/info/list/android/", SdkRoutes::infoList);
        server.on("GET", "/api/3.0/event/whitelist/android/", request -> ok(new JSONObject()
                .put("hash", Integer.toHexString(whitelist.toString().hashCode())).put("whitelist", whitelist)));
        server.on("GET", "/api/3.0/trigger/list/android/", SdkRoutes::triggerList);
        server.on("POST", "/api/3.0/trigger/hit/android/", SdkRoutes::triggerHit);
        server.on("POST", "/api/2.0/location/upsert/android/", SdkRoutes::location);
        server.on("POST", "/api/3.0/events/android/", SdkRoutes::events);
        server.on("GET", "/v1/condition/android/", request -> ok(new JSONObject().put("conditions", conditions)));
        server.on("POST", "/v1/match/android/", SdkRoutes::match);
        server.on("GET", "/c/", SdkRoutes::click);
    }

    // ---- data the tests and the start command put in ----

    /**
     * Delivers a message to every device's list; returns its id (numeric, as pushes carry it).
     */
    public static synchronized long deliver(String title, String content, String category, String url) {
        long id = messageIds.incrementAndGet();
        try {
            JSONObject message = new JSONObject().put("id", String.valueOf(id)).put("type", "info")
                    .put("test", "false").put("shop", "Quabetor").put("icon", "")
                    .put("title", title).put("content-type", "text/plain").put("content", content)
                    .put("time", tokyo(new Date())).put("category", category == null ? "" : category);
            if (url != null) {
                message.put("url", url);
            }
            messages.add(message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    public static synchronized void offerSegment(String keyId, String keyName, String valueId, String valueName,
            boolean multiple, boolean isDefault) {
        segmentCatalog.add(new Segment(keyId, keyName, valueId, valueName, multiple, isDefault));
    }

    /** A whitelist entry: type BSSID, ESSID, iBeacon or BLU300, with its in and out thresholds. */
    public static synchronized void addWhitelist(String type, String name, int rssi, int rssiOut) throws JSONException {
        whitelist.put(new JSONObject().put("type", type).put("name", name).put("rssi", rssi).put("rssi_out", rssiOut));
    }

    /** A trigger row of table wifi, ibeacon or do_not_retry. */
    public static synchronized void addTrigger(String table, JSONObject row) throws JSONException {
        if (!triggers.has(table)) {
            triggers.put(table, new JSONArray());
        }
        triggers.getJSONArray(table).put(row);
    }

    /** A condition in the server's form; with html, matching it shows that in-app message. */
    public static synchronized void addCondition(JSONObject condition, String messageId, String html) throws JSONException {
        conditions.put(condition);
        if (html != null) {
            inappMessages.put(condition.getLong("condition_id"), new JSONObject().put("message_id", messageId)
                    .put("delivery_id", "d" + messageId).put("html", html));
        }
    }

    /** A click-tracking URL that redirects to the target. */
    public static synchronized String trackClick(String target) {
        String key = UUID.randomUUID().toString();
        clickTargets.put(key, target);
        return "https://click.tracker.example/c/" + key;
    }

    /** Clears everything kept, for a fresh start. */
    public static synchronized void reset() {
        devices.clear();
        messages.clear();
        segmentCatalog.clear();
        for (int i = whitelist.length() - 1; i >= 0; i--) {
            whitelist.remove(i);
        }
        for (int i = conditions.length() - 1; i >= 0; i--) {
            conditions.remove(i);
        }
        triggers.remove("wifi");
        triggers.remove("ibeacon");
        triggers.remove("do_not_retry");
        inappMessages.clear();
        clickTargets.clear();
    }

    // ---- routes ----

    // .../id_register/android/<app>/<tempId>/ : a new temporary id becomes the popinfo ID; one
    // already taken by another install (other id_created) gets a fresh ID and conflicted=true.
    private static synchronized StubServer.Response idRegister(StubServer.Request request) throws JSONException {
        String[] p = segments(request.path, "/api/3.0/users/id_register/android/");
        if (p.length < 2) {
            return ng("E400", "app id and temporary id are required");
        }
        String created = new JSONObject(body(request)).optString("id_created", null);
        Device known = devices.get(p[1]);
        boolean conflicted = known != null && (created == null || !created.equals(known.created));
        String popinfoId = conflicted ? UUID.randomUUID().toString() : p[1];
        if (known == null || conflicted) {
            devices.put(popinfoId, new Device(popinfoId, created));
        }
        return ok(new JSONObject().put("popinfo_id", popinfoId).put("conflicted", conflicted));
    }

    private static synchronized StubServer.Response activate(StubServer.Request request) throws JSONException {
        String[] p = segments(request.path, "/api/3.0/users/activate/android/");
        Device device = p.length < 2 ? null : devices.get(p[1]);
        if (device == null) {
            return ng("E404", "popinfo ID is not registered");
        }
        device.active = true;
        return ok(new JSONObject().put("popinfo_id", device.popinfoId).put("active", true));
    }

    private static synchronized StubServer.Response getStatus(StubServer.Request request) throws JSONException {
        Device device = activeDevice(request.path, "/api/3.0/users/status/android/");
        if (device == null) {
            return ng("E404", "popinfo ID is not active");
        }
        JSONArray list = new JSONArray();
        for (Segment s : segmentCatalog) {
            List<String> chosen = device.segments.get(s.keyId);
            boolean set = chosen != null ? chosen.contains(s.valueId) : s.isDefault;
            list.put(new JSONObject().put("key_id", s.keyId).put("key_name", s.keyName).put("value_id", s.valueId)
                    .put("value_name", s.valueName).put("is_multiple", s.multiple).put("is_default", s.isDefault)
                    .put("is_set", set));
        }
        JSONObject result = new JSONObject(device.status.toString()).put("segmentlist", list);
        return ok(result);
    }

    // Token and switches are kept as posted; "segmentlist" replaces the chosen values per key.
    private static synchronized StubServer.Response postStatus(StubServer.Request request) throws JSONException {
        Device device = activeDevice(request.path, "/api/3.0/users/status/android/");
        if (device == null) {
            return ng("E404", "popinfo ID is not active");
        }
        JSONObject posted = new JSONObject(body(request));
        for (String key : keys(posted)) {
            if (key.equals("segmentlist")) {
                JSONObject chosen = posted.getJSONObject(key);
                for (String segmentKey : keys(chosen)) {
                    List<String> values = new ArrayList<>();
                    JSONArray array = chosen.getJSONArray(segmentKey);
                    for (int i = 0; i < array.length(); i++) {
                        values.add(array.getString(i));
                    }
                    device.segments.put(segmentKey, values);
                }
            } else {
                device.status.put(key, posted.get(key));
            }
        }
        return ok(new JSONObject().put("popinfo_id", device.popinfoId));
    }

    private static synchronized StubServer.Response sync(StubServer.Request request) throws JSONException {
        Device device = activeDevice(request.path, "/api/3.0/users/sync/android/");
        if (device == null) {
            return ng("E404", "popinfo ID is not active");
        }
        device.lastSync = new JSONObject(body(request)).optString("timestamp");
        return ok(new JSONObject().put("time", tokyo(new Date())));
    }

    // Messages sent since time_from (all without it), newest first, with the server's time.
    private static synchronized StubServer.Response infoList(StubServer.Request request) throws Exception {
        if (activeDevice(request.path, "/api/3.0/info/list/android/") == null) {
            return ng("E404", "popinfo ID is not active");
        }
        String from = request.query.get("time_from");
        JSONArray list = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = messages.get(i);
            if (from == null || message.getString("time").compareTo(from) >= 0) {
                list.put(message);
            }
        }
        return ok(new JSONObject().put("time", tokyo(new Date())).put("info_list", list));
    }

    private static synchronized StubServer.Response triggerList(StubServer.Request request) throws JSONException {
        if (activeDevice(request.path, "/api/3.0/trigger/list/android/", 1) == null) {
            return ng("E404", "popinfo ID is not active");
        }
        JSONObject result = new JSONObject();
        for (String table : new String[]{"wifi", "ibeacon", "do_not_retry"}) {
            result.put(table, triggers.optJSONArray(table) != null ? triggers.getJSONArray(table) : new JSONArray());
        }
        return ok(result);
    }

    private static synchronized StubServer.Response triggerHit(StubServer.Request request) throws JSONException {
        Device device = activeDevice(request.path, "/api/3.0/trigger/hit/android/", 1);
        if (device == null) {
            return ng("E404", "popinfo ID is not active");
        }
        JSONArray hits = new JSONObject(body(request)).getJSONArray("hits");
        for (int i = 0; i < hits.length(); i++) {
            device.hits.add(hits.getJSONObject(i).getLong("info_id"));
        }
        return ok(new JSONObject().put("received", hits.length()));
    }

    private static synchronized StubServer.Response location(StubServer.Request request) throws JSONException {
        Device device = activeDevice(request.path, "/api/2.0/location/upsert/android/");
        if (device == null) {
            return ng("E404", "popinfo ID is not active");
        }
        JSONObject posted = new JSONObject(body(request));
        if (!posted.has("latitude") || !posted.has("longitude")) {
            return ng("E400", "latitude and longitude are required");
        }
        device.locations.add(posted);
        return ok(new JSONObject().put("interval", locationIntervalMinutes));
    }

    private static synchronized StubServer.Response events(StubServer.Request request) throws JSONException {
        Device device = activeDevice(request.path, "/api/3.0/events/android/", 1);
        if (device == null) {
            return ng("E404", "popinfo ID is not active");
        }
        JSONArray posted = new JSONObject(body(request)).getJSONArray("events");
        for (int i = 0; i < posted.length(); i++) {
            device.events.add(posted.getJSONObject(i));
        }
        return ok(new JSONObject().put("received", posted.length()));
    }

    // The first asked condition that has an in-app message is shown; otherwise "ignore".
    private static synchronized StubServer.Response match(StubServer.Request request) throws JSONException {
        JSONArray ids = new JSONObject(body(request)).getJSONArray("condition_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject inapp = inappMessages.get(ids.getLong(i));
            if (inapp != null) {
                return ok(new JSONObject(inapp.toString()).put("action", "show")
                        .put("condition_id", String.valueOf(ids.getLong(i))));
            }
        }
        return ok(new JSONObject().put("action", "ignore"));
    }

    private static synchronized StubServer.Response click(StubServer.Request request) {
        String target = clickTargets.get(request.path.substring("/c/".length()));
        if (target == null) {
            return new StubServer.Response(404, "text/plain", "unknown click key");
        }
        return new StubServer.Response(302, "text/plain", "").header("Location", target);
    }

    // ---- helpers ----

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    private static String[] segments(String path, String prefix) {
        String rest = path.substring(prefix.length());
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    private static Device activeDevice(String path, String prefix) {
        return activeDevice(path, prefix, 0);
    }

    // The popinfo ID is the path segment at the given index after the prefix.
    private static Device activeDevice(String path, String prefix, int index) {
        String[] p = segments(path, prefix);
        Device device = p.length > index ? devices.get(p[index]) : null;
        return device != null && device.active ? device : null;
    }

    private static String body(StubServer.Request request) {
        return request.body == null || request.body.isEmpty() ? "{}" : request.body;
    }

    private static String tokyo(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(date);
    }

    private static StubServer.Response ok(JSONObject result) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("status", "OK").put("result", result).toString());
    }

    private static StubServer.Response ng(String code, String message) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("status", "NG").put("result",
                new JSONObject().put("ecode", code).put("error", new JSONObject().put("en", message))).toString());
    }
}
