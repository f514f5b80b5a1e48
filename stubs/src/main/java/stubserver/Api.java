/*
 * Stand-in for the app's own server, part of StubServer: the endpoints that ApiManager calls, each
 * doing its work on the Store below. Success is {"json_param": {"result_code": 0, ...}} with HTTP
 * 200; a refusal is HTTP 400 (403 for an unknown x-api-key) with {"json_param": {"result_code": 1,
 * "error_code": N}}, the codes the app's callers check. Receipts are checked with the RSA key of
 * system property stubserver.billing.key (base64 X.509); without it every receipt is refused.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the server's endpoints by name over one shared Store of API keys, users, reports,
 * favorites, bug reports, a sequence counter and a clock. The Store is loaded from the file when
 * the file exists and written back whole after each call that ends without a refusal or a 404.
 * `call` parses `json_param` and checks the key unless the endpoint is `app/getkey`. It then hands
 * the request to `dispatch`, whose endpoint helpers throw `Refused` for `call` to turn into a
 * status and error code. Byte-array results, which are the zips and chat images, go out as
 * `application/octet-stream`. `call` and `bugReport` are synchronized, so those two never run at
 * the same time over the Store. `tick` keeps stamps strictly increasing, and `issync` compares
 * them with a client's last sync time.
 */
final class Api {

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Refusal carried out of an endpoint. */
    private static final class Refused extends Exception {
        final int status;
        final int code;

        Refused(int status, int code) {
            super(null, null, false, false);
            this.status = status;
            this.code = code;
        }
    }

    static final class Store {
        Set<String> apiKeys = new HashSet<>();
        Map<String, User> users = new HashMap<>();
        Map<String, Item> reports = new HashMap<>();
        Map<String, Item> favorites = new HashMap<>();
        List<Map<String, String>> bugReports = new ArrayList<>();
        long seq;
        long clock;
    }

    static final class User {
        String user_key;
        String id;
        String pass;
        boolean member;
        /** The sign-in the user registered with (100: ID and password), as users/getdetail gives it back. */
        long openidType;
        JsonObject profile = new JsonObject();
        Map<String, String[]> links = new HashMap<>();
        Map<String, String> devices = new HashMap<>();
        List<JsonObject> billing = new ArrayList<>();
        JsonObject mail = new JsonObject();
        JsonObject settings;
        JsonArray memo;
        long memoTimestamp;
        List<JsonObject> chats = new ArrayList<>();
        long chatReadAt;
        int giftProgress;
        int giftReceived;
    }

    /** A report (values = accelerometer samples) or a favorite snore clip (values = audio). */
    static final class Item {
        String user_key;
        String device_id;
        long updated;
        boolean deleted;
        JsonObject data;
        JsonArray values;
        String audio;
    }

    private static final String[] PROFILE = {"user_name", "mail_address", "gender", "birth_y", "birth_m",
            "job", "intensity1", "intensity2", "intensity3", "intensity4", "area1", "full_area1", "area2",
            "full_area2", "lat", "lng", "picture_url"};
    /** LoginType ordinals 1..5 as the app sends them, and the names of OpneIdLink.OpenIdInfo. */
    private static final String[] LINKS = {null, "facebook", "twitter", "google", "line", "apple"};
    private static final String VALUES = "accelerometerValuesList";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Gson storeGson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final File file;
    private final Store store;
    private final JsonObject soundLibrary;
    private final List<String[]> areas = new ArrayList<>();
    private final Properties billingItems = new Properties();

    Api(File file) throws IOException {
        this.file = file;
        store = file != null && file.exists()
                ? storeGson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class)
                : new Store();
        soundLibrary = JsonParser.parseString(resource("sound/config/soundlibrary.json")).getAsJsonObject();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Api.class.getResourceAsStream("/stubserver/areas.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) areas.add(line.split(","));
            }
        }
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/billing_items.properties")) {
            billingItems.load(in);
        }
    }

    private static String resource(String path) throws IOException {
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/" + path)) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    synchronized Reply call(String name, String apiKey, String body, String soundBase) {
        try {
            JsonObject p;
            try {
                p = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("json_param");
            } catch (RuntimeException e) {
                p = null;
            }
            if (p == null) throw new Refused(400, 90003);
            if (!name.equals("app/getkey") && (apiKey == null || !store.apiKeys.contains(apiKey))) {
                throw new Refused(403, 90001);
            }
            Object out = dispatch(name, p, soundBase);
            if (out == null) return new Reply(404, "text/plain", new byte[0]);
            if (file != null) save();
            if (out instanceof byte[]) return new Reply(200, "application/octet-stream", (byte[]) out);
            JsonObject param = (JsonObject) out;
            param.addProperty("result_code", 0);
            JsonObject root = new JsonObject();
            root.add("json_param", param);
            return new Reply(200, "application/json; charset=utf-8", gson.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (Refused r) {
            JsonObject param = new JsonObject();
            param.addProperty("result_code", 1);
            param.addProperty("error_code", r.code);
            JsonObject root = new JsonObject();
            root.add("json_param", param);
            return new Reply(r.status, "application/json; charset=utf-8", gson.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A crash report (a form: date, app_name, package, device, model, sdk, version, log), kept in the store. */
    synchronized Reply bugReport(String form) throws IOException {
        Map<String, String> report = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            report.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        store.bugReports.add(report);
        if (file != null) save();
        return new Reply(200, "text/plain", new byte[0]);
    }

    private void save() throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), storeGson.toJson(store).getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(String name, JsonObject p, String soundBase) throws Refused, IOException {
        JsonObject out = new JsonObject();
        switch (name) {
            case "app/getkey": {
                String key = UUID.randomUUID().toString().replace("-", "");
                store.apiKeys.add(key);
                out.addProperty("api_key", key);
                return out;
            }
            case "users/create": {
                User u = new User();
                u.user_key = UUID.randomUUID().toString();
                do {
                    u.id = serial();
                } while (bySerial(u.id) != null);
                u.devices.put(str(p, "device_id"), str(p, "device_token"));
                store.users.put(u.user_key, u);
                return keys(u);
            }
            case "users/getkey": {
                User u = null;
                if (num(p, "openid_type") == 100) {
                    JsonObject pass = p.getAsJsonObject("pass_list");
                    User found = pass == null ? null : bySerial(str(pass, "id"));
                    if (found != null && found.pass != null && found.pass.equals(str(pass, "pass"))) u = found;
                } else {
                    u = byLink(String.valueOf(num(p, "openid_type")), str(p, "openid_uid"));
                }
                if (u == null) throw new Refused(400, 20002);
                u.devices.put(str(p, "device_id"), str(p, "device_token"));
                return keys(u);
            }
            case "users/regist": {
                User u = user(p);
                String type = String.valueOf(num(p, "openid_type"));
                if (type.equals("100")) {
                    JsonObject pass = p.getAsJsonObject("pass_list");
                    if (pass == null || str(pass, "pass") == null) throw new Refused(400, 20004);
                    u.pass = str(pass, "pass");
                } else {
                    link(u, type, str(p, "openid_uid"), str(p, "user_name"));
                }
                copyProfile(p, u);
                u.member = true;
                u.openidType = num(p, "openid_type");
                return keys(u);
            }
            case "users/getdetail":
                return account(user(p));
            case "users/update": {
                User u = user(p);
                JsonObject pass = p.has("pass_list") && p.get("pass_list").isJsonObject() ? p.getAsJsonObject("pass_list") : null;
                if (pass != null && str(pass, "pass") != null) {
                    if (u.pass != null && !u.pass.equals(str(pass, "old_pass"))) throw new Refused(400, 20001);
                    u.pass = str(pass, "pass");
                    u.member = true;
                }
                long type = num(p, "openid_type");
                if (type > 0 && type < LINKS.length) link(u, String.valueOf(type), str(p, "openid_uid"), str(p, "user_name"));
                copyProfile(p, u);
                return out;
            }
            case "users/getlink": {
                User u = user(p);
                JsonObject info = new JsonObject();
                for (int t = 1; t < LINKS.length; t++) {
                    String[] l = u.links.get(String.valueOf(t));
                    info.addProperty(LINKS[t] + "_id", l == null ? null : l[0]);
                    info.addProperty("name_" + LINKS[t], l == null ? null : l[1]);
                    info.addProperty("link_" + LINKS[t], l == null ? 0 : 1);
                }
                info.addProperty("link_au", 0);
                out.add("link_info", info);
                return out;
            }
            case "users/setlink":
                link(user(p), String.valueOf(num(p, "openid_type")), str(p, "openid_uid"), str(p, "openid_name"));
                return out;
            case "users/deletelink":
                user(p).links.remove(String.valueOf(num(p, "openid_type")));
                return out;
            case "users/deleteaccount": {
                User u = user(p);
                if (!u.id.equals(str(p, "serial_id"))) throw new Refused(400, 90002);
                store.users.remove(u.user_key);
                store.reports.values().removeIf(i -> i.user_key.equals(u.user_key));
                store.favorites.values().removeIf(i -> i.user_key.equals(u.user_key));
                return out;
            }
            case "devices/set":
                user(p).devices.put(str(p, "device_id"), str(p, "device_token"));
                return out;
            case "reports/issync":
                return issync(p);
            case "reports/set":
                return setReport(p);
            case "reports/get": {
                User u = user(p);
                Item r = store.reports.get(str(p, "report_id"));
                if (r == null || !r.user_key.equals(u.user_key)) return zip(null, null, null);
                JsonObject data = r.data.deepCopy();
                data.addProperty("delete_flag", r.deleted);
                byte[] values = null;
                if (num(p, "need_tracking") == 1 && r.values != null) {
                    ByteBuffer bb = ByteBuffer.allocate(r.values.size() * 2).order(ByteOrder.LITTLE_ENDIAN);
                    for (JsonElement v : r.values) bb.putShort(v.getAsShort());
                    values = bb.array();
                }
                return zip("report.json", data, values == null ? null : new Object[]{"tracking.dat", values});
            }
            case "favorites/regist":
                return setFavorite(p);
            case "favorites/get": {
                User u = user(p);
                Item f = store.favorites.get(str(p, "favorite_id"));
                if (f == null || !f.user_key.equals(u.user_key) || f.deleted) throw new Refused(400, 40004);
                return zip("snore.json", f.data, new Object[]{"audio.dat",
                        f.audio == null ? new byte[0] : Base64.getUrlDecoder().decode(f.audio)});
            }
            case "settings/set": {
                User u = user(p);
                u.settings = p.deepCopy();
                u.settings.remove("user_key");
                return out;
            }
            case "settings/get": {
                User u = user(p);
                return u.settings == null ? out : u.settings.deepCopy();
            }
            case "sleepmemomaster/set": {
                User u = user(p);
                u.memo = p.has("sleep_memo_master_list") && p.get("sleep_memo_master_list").isJsonArray()
                        ? p.getAsJsonArray("sleep_memo_master_list") : new JsonArray();
                u.memoTimestamp = tick();
                out.addProperty("memo_timestamp", u.memoTimestamp);
                return out;
            }
            case "sleepmemomaster/get": {
                User u = user(p);
                out.add("sleep_memo_master_list", u.memo == null ? new JsonArray() : u.memo);
                return out;
            }
            case "geocode/getarea":
                return area(p);
            case "stepmail/regist":
                user(p).mail.addProperty("step_mail", mailAddress(p));
                return out;
            case "stepmailexist/regist":
                user(p).mail.addProperty("exist_step_mail", mailAddress(p));
                return out;
            case "ezine/update": {
                User u = user(p);
                u.mail.addProperty("ezine_mail", mailAddress(p));
                u.mail.addProperty("is_recieve", num(p, "is_recieve"));
                return out;
            }
            case "chats/get":
                return chats(p);
            case "chats/regist":
                return registChat(p);
            case "chats/getimage": {
                User u = user(p);
                for (JsonObject c : u.chats) {
                    if (c.get("id").getAsString().equals(str(p, "id")) && c.has("image")) {
                        return Base64.getUrlDecoder().decode(c.get("image").getAsString());
                    }
                }
                throw new Refused(400, 60003);
            }
            case "chats/getunread": {
                User u = user(p);
                u.giftProgress = Math.max(u.giftProgress, (int) num(p, "sound_gift_progress"));
                u.giftReceived = Math.max(u.giftReceived, (int) num(p, "sound_gift_received"));
                int unread = 0;
                for (JsonObject c : u.chats) {
                    if (c.get("sender_type").getAsInt() == 1 && c.get("time").getAsLong() > u.chatReadAt) unread++;
                }
                out.addProperty("unread_count", unread);
                out.addProperty("sound_gift_progress", u.giftProgress);
                out.addProperty("sound_gift_received", u.giftReceived);
                return out;
            }
            case "billing/set":
                return setBilling(p, false);
            case "playpass/set":
                return setBilling(p, true);
            case "billing/unset":
            case "playpass/unset": {
                User u = user(p);
                String order = str(p, "order_id");
                u.billing.removeIf(b -> b.get("order_id").getAsString().equals(order));
                return out;
            }
            case "sleepsound/getsoundurl":
                return soundUrl(p, soundBase);
            default:
                return null;
        }
    }

    private JsonObject issync(JsonObject p) throws Refused {
        User u = user(p);
        String device = str(p, "device_id");
        long since = num(p, "timestamp");
        JsonArray ids = new JsonArray();
        for (Map.Entry<String, Item> e : store.reports.entrySet()) {
            Item r = e.getValue();
            if (!r.user_key.equals(u.user_key)) continue;
            // The first sync (no device id yet) takes every live report; later ones take what other
            // devices changed since the last sync, deletions included.
            if (device == null ? !r.deleted : (r.updated >= since && !device.equals(r.device_id))) ids.add(e.getKey());
        }
        JsonObject out = new JsonObject();
        out.add("report_id_list", ids);
        out.addProperty("timestamp", tick());
        out.addProperty("memo_timestamp", u.memoTimestamp);
        if (num(p, "need_favorites") == 1) {
            JsonArray list = new JsonArray();
            for (Item f : store.favorites.values()) {
                if (f.user_key.equals(u.user_key) && !f.deleted) list.add(f.data);
            }
            out.add("favorite_list", list);
        }
        return out;
    }

    private JsonObject setReport(JsonObject p) throws Refused {
        User u = user(p);
        String id = str(p, "report_id");
        boolean delete = p.has("delete_flag") && p.get("delete_flag").getAsBoolean();
        JsonObject out = new JsonObject();
        Item r;
        if (id == null || id.isEmpty()) {
            if (delete) return out;
            id = u.id + "_" + (++store.seq);
            r = new Item();
            r.user_key = u.user_key;
            store.reports.put(id, r);
        } else {
            r = store.reports.get(id);
            if (r == null || !r.user_key.equals(u.user_key)) throw new Refused(400, 99001);
            if (r.deleted) throw new Refused(400, 99002);
            if (num(p, "timestamp") > 0 && num(p, "timestamp") < num(r.data, "timestamp")) throw new Refused(400, 10003);
        }
        JsonObject data = p.deepCopy();
        for (String k : new String[]{"user_key", "user_id", "common_settings", "alarm_list", VALUES}) data.remove(k);
        data.addProperty("report_id", id);
        r.data = data;
        if (p.has(VALUES) && p.get(VALUES).isJsonArray()) r.values = p.getAsJsonArray(VALUES);
        r.deleted = delete;
        r.device_id = str(p, "device_id");
        r.updated = tick();
        out.addProperty("report_id", id);
        return out;
    }

    private JsonObject setFavorite(JsonObject p) throws Refused {
        User u = user(p);
        Item report = store.reports.get(str(p, "report_id"));
        if (report == null || !report.user_key.equals(u.user_key) || report.deleted) throw new Refused(400, 99001);
        String id = str(p, "favorite_id");
        Item f = store.favorites.get(id);
        if (f != null && !f.user_key.equals(u.user_key)) throw new Refused(400, 40003);
        boolean on = num(p, "favorite_flag") == 1;
        if (on && f != null && !f.deleted) throw new Refused(400, 40002);
        if (!on && (f == null || f.deleted)) throw new Refused(400, 40003);
        if (f != null && num(p, "timestamp") > 0 && num(p, "timestamp") < num(f.data, "timestamp")) {
            throw new Refused(400, 10003);
        }
        if (f == null) {
            f = new Item();
            f.user_key = u.user_key;
            store.favorites.put(id, f);
        }
        f.audio = on ? str(p, "audio_data") : null;
        f.data = p.deepCopy();
        f.data.remove("audio_data");
        f.data.remove("user_key");
        f.deleted = !on;
        f.device_id = str(p, "device_id");
        f.updated = tick();
        return new JsonObject();
    }

    private JsonObject chats(JsonObject p) throws Refused {
        User u = user(p);
        int end = u.chats.size();
        JsonObject startKey = p.has("start_key") && p.get("start_key").isJsonObject() ? p.getAsJsonObject("start_key") : null;
        if (startKey != null && startKey.has("index")) end = Math.min(end, startKey.get("index").getAsInt());
        int begin = Math.max(0, end - 20);
        boolean ja = "ja".equals(str(p, "lang"));
        SimpleDateFormat date = new SimpleDateFormat("MM/dd(E)", ja ? Locale.JAPAN : Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("kk:mm", Locale.US);
        JsonArray list = new JsonArray();
        for (int i = end - 1; i >= begin; i--) {
            JsonObject c = u.chats.get(i).deepCopy();
            Date at = new Date(c.get("time").getAsLong());
            c.remove("image");
            c.remove("time");
            c.addProperty("date_string", date.format(at));
            c.addProperty("time_string", time.format(at));
            list.add(c);
        }
        JsonObject next = new JsonObject();
        if (begin > 0) next.addProperty("index", begin);
        u.chatReadAt = tick();
        JsonObject out = new JsonObject();
        out.add("start_key", next);
        out.add("result_list", list);
        out.addProperty("count", u.chats.size());
        out.addProperty("max_page", (u.chats.size() + 19) / 20);
        return out;
    }

    private JsonObject registChat(JsonObject p) throws Refused {
        User u = user(p);
        JsonObject c = new JsonObject();
        c.addProperty("id", "chat" + (++store.seq));
        c.addProperty("time", tick());
        c.addProperty("sender_name", "");
        c.addProperty("sender_type", 2);
        c.addProperty("send_type", 2);
        int type = (int) num(p, "content_type");
        c.addProperty("content_type", type);
        c.addProperty("content", type == 2 ? "" : str(p, "content"));
        if (type == 2) {
            byte[] image;
            try {
                image = Base64.getUrlDecoder().decode(str(p, "content_image"));
            } catch (RuntimeException e) {
                image = new byte[0];
            }
            boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P';
            boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
            if (!png && !jpeg) throw new Refused(400, 60001);
            c.addProperty("image", str(p, "content_image"));
        }
        u.chats.add(c);
        return new JsonObject();
    }

    private JsonObject setBilling(JsonObject p, boolean playpass) throws Refused {
        User u = user(p);
        JsonObject receipt = p.has("validate_receipt") && p.get("validate_receipt").isJsonObject()
                ? p.getAsJsonObject("validate_receipt") : new JsonObject();
        String json = str(receipt, "purchase_receipt");
        if (json == null || !verified(json, str(receipt, "signature"))) throw new Refused(400, 60002);
        JsonObject purchase = JsonParser.parseString(json).getAsJsonObject();
        String product = purchase.has("productId") ? str(purchase, "productId")
                : purchase.has("productIds") ? purchase.getAsJsonArray("productIds").get(0).getAsString() : "";
        String order = str(purchase, "orderId");
        if (order == null || order.isEmpty()) order = "PLAYPASS." + u.id + "." + num(purchase, "purchaseTime");
        for (User other : store.users.values()) {
            for (JsonObject b : other.billing) {
                if (b.get("order_id").getAsString().equals(order)) throw new Refused(400, 60001);
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("order_id", order);
        b.addProperty("item_type", playpass ? "3" : billingItems.getProperty(product, "1"));
        b.addProperty("device_type", String.valueOf(num(p, "device_type")));
        b.addProperty("expires_date", num(p, "expires_date"));
        u.billing.add(b);
        return new JsonObject();
    }

    private static boolean verified(String json, String signature) {
        String key = System.getProperty("stubserver.billing.key");
        if (key == null || signature == null) return false;
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(json.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject soundUrl(JsonObject p, String soundBase) throws Refused {
        user(p);
        String name = str(p, "filename");
        name = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
        for (String kind : new String[]{"alarm", "lull"}) {
            for (JsonElement category : soundLibrary.getAsJsonArray(kind)) {
                for (JsonElement sound : category.getAsJsonObject().getAsJsonArray("c_list")) {
                    if (name.equals(str(sound.getAsJsonObject(), "filename"))) {
                        JsonObject out = new JsonObject();
                        out.addProperty("url", soundBase + (kind.equals("alarm") ? "alarm/" : "sound/") + name
                                + "?Expires=" + (System.currentTimeMillis() / 1000 + 3600));
                        return out;
                    }
                }
            }
        }
        throw new Refused(400, 70001);
    }

    /** The nearest entry of areas.csv (prefectures of Japan, then capitals of other countries). */
    private JsonObject area(JsonObject p) {
        double lat = p.get("lat").getAsDouble();
        double lng = p.get("lng").getAsDouble();
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] a : areas) {
            double la1 = Math.toRadians(lat);
            double la2 = Math.toRadians(Double.parseDouble(a[5]));
            double dl = Math.toRadians(Double.parseDouble(a[6]) - lng);
            double d = Math.acos(Math.max(-1, Math.min(1,
                    Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl))));
            if (d < bestDistance) {
                bestDistance = d;
                best = a;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("area1", best[0]);
        out.addProperty("full_area1", best[1]);
        out.addProperty("area2", best[2]);
        out.addProperty("full_area2", best[3]);
        out.addProperty("display_name", best[4]);
        out.addProperty("lat", lat);
        out.addProperty("lng", lng);
        return out;
    }

    private JsonObject account(User u) {
        JsonObject a = u.profile.deepCopy();
        a.addProperty("user_key", u.user_key);
        a.addProperty("has_pass", u.pass == null ? 0 : 1);
        a.addProperty("is_member", u.member ? 1 : 0);
        if (u.member) a.addProperty("openid_type", u.openidType);
        a.addProperty("billing_status", u.billing.isEmpty() ? 0 : 1);
        JsonArray billing = new JsonArray();
        for (JsonObject b : u.billing) billing.add(b);
        a.add("billing_info", billing);
        JsonArray devices = new JsonArray();
        for (Map.Entry<String, String> d : u.devices.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("device_id", d.getKey());
            o.addProperty("device_token", d.getValue());
            devices.add(o);
        }
        a.add("device_info", devices);
        a.add("corp_user_id", new JsonArray());
        return a;
    }

    private void link(User u, String type, String uid, String name) throws Refused {
        if (uid == null || uid.isEmpty()) throw new Refused(400, 20004);
        User other = byLink(type, uid);
        if (other != null && other != u) throw new Refused(400, 20003);
        u.links.put(type, new String[]{uid, name});
    }

    private static void copyProfile(JsonObject p, User u) {
        for (String k : PROFILE) {
            if (p.has(k) && !p.get(k).isJsonNull()) u.profile.add(k, p.get(k));
        }
    }

    private static JsonObject keys(User u) {
        JsonObject out = new JsonObject();
        out.addProperty("user_key", u.user_key);
        out.addProperty("id", u.id);
        return out;
    }

    private static String mailAddress(JsonObject p) throws Refused {
        String mail = str(p, "mail_address");
        if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+")) throw new Refused(400, 50001);
        return mail;
    }

    private User user(JsonObject p) throws Refused {
        User u = store.users.get(str(p, "user_key"));
        if (u == null) throw new Refused(400, 90002);
        return u;
    }

    private User bySerial(String id) {
        for (User u : store.users.values()) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    private User byLink(String type, String uid) {
        for (User u : store.users.values()) {
            String[] l = u.links.get(type);
            if (l != null && l[0].equals(uid)) return u;
        }
        return null;
    }

    /** A login ID of 10 letters and digits, without the easily confused 0, O, 1 and I. */
    private String serial() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Server time in ms, strictly increasing so that no two changes share a timestamp. */
    private long tick() {
        store.clock = Math.max(System.currentTimeMillis(), store.clock + 1);
        return store.clock;
    }

    private byte[] zip(String jsonName, JsonObject json, Object[] binary) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (json != null) {
                zip.putNextEntry(new ZipEntry(jsonName));
                zip.write(gson.toJson(json).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            if (binary != null) {
                zip.putNextEntry(new ZipEntry((String) binary[0]));
                zip.write((byte[]) binary[1]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsNumber().longValue();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }
}
