/*
 * Stand-in for the app's backend, which cannot be had here: a plain JDK HTTP server on 127.0.0.1.
 * Its records live in memory, seeded from stubs/backend/seed.json; each route the app calls computes
 * its answer from those records and the request, in the envelope the app parses (return_code 1000
 * on success, return_info, data as JSON text; 999 for an unknown session). Routes come with the
 * jobs that call them: one line each in ROUTES, one generic handler per operation, or a handler of the
 * route's own where no generic operation fits. The start routes are below; each other area registers
 * its routes in a class of its own (AccountRoutes, ForumRoutes, ...). The SMS and payment services
 * behind some routes are not rebuilt: a login code is kept here instead of sent. The Qiniu upload
 * service is rebuilt in UploadRoutes, reached through the proxy settings of uploadSettings().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Backend {

    /** What a route does with its record set. */
    enum Op { CONFIG, LOG, SMS_CODE, SMS_LOGIN, BIND_TEL, PROFILE, PROFILE_UPDATE, UNREAD, ABSENT }

    /** A route's own answer: the records through b, the request's form, the session's user or null. */
    interface Handler {
        JsonObject answer(Backend b, Map<String, String> params, Integer uid);
    }

    static final class Route {
        final Op op; final String table; final String key; final boolean login; final Handler handler;
        Route(Op op, String table, String key, boolean login, Handler handler) {
            this.op = op; this.table = table; this.key = key; this.login = login; this.handler = handler;
        }
    }

    /** route -> (operation, record set, key in the answer or the record's id field, needs a session). */
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    static void route(String name, Op op, String table, String key, boolean login) {
        add(name, new Route(op, table, key, login, null));
    }
    static void route(String name, boolean login, Handler handler) {
        add(name, new Route(null, null, null, login, handler));
    }
    private static void add(String name, Route route) {
        if (ROUTES.put(name, route) != null) throw new IllegalStateException("route twice: " + name);
    }
    static {
        // start
        route("setting/marketCheck", Op.CONFIG, "market", "channel", false);
        route("setting/itemConfig", Op.CONFIG, "item_config", null, false);
        route("setting/clickData", Op.LOG, "click_log", null, false);
        route("user/downloadLog", Op.LOG, "download_log", null, false);
        route("sms/loginVerify", Op.SMS_CODE, "sms", null, false);
        route("sms/loginBind", Op.SMS_CODE, "sms", null, true);
        route("user/loginBySms", Op.SMS_LOGIN, "users", null, false);
        route("userInfo/bindTel", Op.BIND_TEL, "users", null, true);
        route("userInfo/regInfo", Op.PROFILE, "users", null, true);
        route("userInfo/regUpdate", Op.PROFILE_UPDATE, "users", null, true);
        // services that are not there: WeChat sign-in and payment answer not signed in and unpaid
        route("user/loginByWx", Op.ABSENT, null, "微信登录不可用", false);
        route("/API/pay/wxpay/pay_token.php", Op.ABSENT, null, "支付服务不可用", true);
        route("/API/pay/alipay/pay_token.php", Op.ABSENT, null, "支付服务不可用", true);
        route("mall/paySuccessCheck", Op.ABSENT, null, "订单未支付", true);
        route("message/unreadNum", Op.UNREAD, "messages,notifications", "msg_num,noti_num", true);
        AccountRoutes.register();
        ForumRoutes.register();
        JobsRoutes.register();
        CompanyRoutes.register();
        MallRoutes.register();
        MatchRoutes.register();
        AgentRoutes.register();
        MessageRoutes.register();
        SpreaderTaskTrainingRoutes.register();
        UploadRoutes.register();
    }

    static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();
    /** The key under which text() keeps an answer's bare text; no envelope has it. */
    private static final String TEXT = " text";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    /** The https side of the proxy for the Qiniu SDK (UploadRoutes.tunnel). */
    ServerSocket tunnel;
    /** The files that the upload service has accepted, by key; and how long its tokens are valid. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public long uploadTokenSeconds = 3600;
    /** Requests answered so far and requests being answered, so a test can wait for quiet. */
    public final AtomicInteger served = new AtomicInteger();
    public final AtomicInteger inFlight = new AtomicInteger();
    /** The form of the last request, as received, for a test's checks of what the app sent. */
    public volatile Map<String, String> lastParams;

    public Backend(String seedFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedFile)), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    /** Starts on a free port of 127.0.0.1 (or the one given) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        tunnel = UploadRoutes.tunnel(port());
        return url();
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** The system properties that send the Qiniu SDK's requests to this stand-in (see UploadRoutes). */
    public Map<String, String> uploadSettings() {
        return UploadRoutes.settings(this);
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The records of one set, for a test's own checks. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The last login code made for a phone: the SMS service's part, read only by a test's own call. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes a session for a seeded user and returns its token: a test's way to start logged in. */
    public synchronized String login(int uid) {
        return session(find(table("users"), "uid", String.valueOf(uid))).get("token").getAsString();
    }

    /** Ends the session of a token: a logout. */
    synchronized void logout(String token) {
        sessions.remove(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            respond(ex);
        } finally {
            served.incrementAndGet();
            inFlight.decrementAndGet();
        }
    }

    private void respond(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex);
        // Requests through the proxy settings name another host: Qiniu's, answered by UploadRoutes.
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (ex.getRequestURI().isAbsolute() || host.equals(UploadRoutes.QUERY_HOST)) {
            UploadRoutes.serve(this, ex, host, body);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        lastParams = params;
        String path = ex.getRequestURI().getPath();
        String name = path.endsWith("/index.php") && params.containsKey("r") ? params.get("r") : path;
        JsonObject answer;
        synchronized (this) {
            answer = answer(name, params);
        }
        JsonElement text = answer.get(TEXT);
        byte[] out = (text != null ? text.getAsString() : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text != null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject answer(String name, Map<String, String> params) {
        Route route = ROUTES.get(name);
        if (route == null) {
            return envelope(404, "接口不存在: " + name, null);
        }
        Integer uid = sessions.get(params.get("token"));
        if (route.login && uid == null) {
            return envelope(999, "登录已过期，请重新登录", null);
        }
        if (route.handler != null) {
            return route.handler.answer(this, params, uid);
        }
        if (route.op == Op.ABSENT) {
            return envelope(1001, route.key, null);
        }
        List<JsonObject> rows = table(route.table);
        JsonObject data = new JsonObject();
        switch (route.op) {
            case CONFIG:
                JsonObject config = route.key == null ? first(rows) : find(rows, route.key, params.get(route.key));
                return config == null ? envelope(1001, "没有配置", null) : ok(config);
            case LOG:
                JsonObject entry = record(params);
                if (uid != null) entry.addProperty("uid", uid);
                rows.add(entry);
                return ok(data);
            case SMS_CODE:
                String phone = params.get("telphone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return envelope(1001, "手机号码格式不正确", null);
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return envelope(1000, "验证码已发送", data);
            case SMS_LOGIN:
                String tel = params.get("telphone");
                if (tel == null || !params.getOrDefault("code", "").equals(smsCodes.get(tel))) {
                    return envelope(1001, "验证码错误", null);
                }
                smsCodes.remove(tel);
                JsonObject user = find(rows, "telphone", tel);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("uid", nextId(rows, "uid"));
                    user.addProperty("telphone", tel);
                    user.addProperty("nickname", "用户" + tel.substring(7));
                    user.addProperty("gender", 0);
                    rows.add(user);
                }
                return ok(session(user));
            case BIND_TEL:
                String bindTel = params.get("telphone");
                if (bindTel == null || !params.getOrDefault("code", "").equals(smsCodes.get(bindTel))) {
                    return envelope(1001, "验证码错误", null);
                }
                smsCodes.remove(bindTel);
                JsonObject me = find(rows, "uid", String.valueOf(uid));
                me.addProperty("telphone", bindTel);
                data.add("user_info", me);
                return ok(data);
            case PROFILE:
                JsonObject self = find(rows, "uid", String.valueOf(uid));
                for (String k : new String[]{"nickname", "company", "city_code", "city_name"}) {
                    data.addProperty(k.equals("company") ? "company_name" : k, self.has(k) ? self.get(k).getAsString() : "");
                }
                return ok(data);
            case PROFILE_UPDATE:
                JsonObject updated = find(rows, "uid", String.valueOf(uid));
                copyFields(params, updated);
                data.add("user_info", updated);
                return ok(data);
            case UNREAD:
                // Unread records addressed to the session's user, one count per record set.
                String[] sets = route.table.split(","), keys = route.key.split(",");
                for (int i = 0; i < sets.length; i++) {
                    int n = 0;
                    for (JsonObject row : table(sets[i])) {
                        if (row.get("to_uid").getAsInt() == uid && row.get("is_read").getAsInt() == 0) n++;
                    }
                    data.addProperty(keys[i], n);
                }
                return ok(data);
            default:
                return envelope(500, "未实现: " + route.op, null);
        }
    }

    /** Makes a token for the user: the answer of a login, {user_info, token}. */
    private JsonObject session(JsonObject user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.get("uid").getAsInt());
        JsonObject data = new JsonObject();
        data.add("user_info", user);
        data.addProperty("token", token);
        return data;
    }

    /**
     * Keeps the records whose fields equal every request parameter that names one of their fields;
     * an empty value or "0" (the app's "all", e.g. city_code 0) and the session fields filter nothing.
     */
    static List<JsonObject> filter(List<JsonObject> rows, Map<String, String> params) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            boolean keep = true;
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (row.has(p.getKey()) && !p.getValue().isEmpty() && !p.getValue().equals("0") && !isSessionField(p.getKey())
                        && !row.get(p.getKey()).getAsString().equals(p.getValue())) {
                    keep = false;
                }
            }
            if (keep) out.add(row);
        }
        return out;
    }

    /** One page: the rows after the one whose field (null: its id) equals the cursor; the first page without one. */
    static JsonArray pageAfter(List<JsonObject> rows, String cursor, String field) {
        int from = 0;
        if (cursor != null && !cursor.isEmpty() && !cursor.equals("0")) {
            for (int i = 0; i < rows.size(); i++) {
                JsonElement value = field == null ? null : rows.get(i).get(field);
                if (cursor.equals(field == null ? idOf(rows.get(i)) : value == null ? null : value.getAsString())) from = i + 1;
            }
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** The rows, highest value of the field first (newest for times and ids); a row without it counts 0. */
    static List<JsonObject> newest(List<JsonObject> rows, String field) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingLong((JsonObject r) -> r.has(field) && !r.get(field).isJsonNull()
                && !r.get(field).getAsString().isEmpty() ? r.get(field).getAsLong() : 0).reversed());
        return out;
    }

    // Generic operations for the area route classes.

    /** A list: the rows that the request's fields select, one page after the row whose field equals the cursor param. */
    static Handler list(String table, String key, String cursor, String field) {
        return (b, params, uid) -> {
            JsonObject data = new JsonObject();
            data.add(key, pageAfter(filter(b.table(table), params), params.get(cursor), field));
            return ok(data);
        };
    }

    /** Adds the request's fields as a row of the session's user, with a new id under field and created_time. */
    static Handler create(String table, String field) {
        return (b, params, uid) -> {
            List<JsonObject> rows = b.table(table);
            JsonObject row = record(params);
            row.addProperty(field, nextId(rows, field));
            if (uid != null) row.addProperty("uid", uid);
            row.addProperty("created_time", now());
            rows.add(row);
            JsonObject data = new JsonObject();
            data.add(field, row.get(field));
            return ok(data);
        };
    }

    /** Removes the session user's row whose field equals the param. */
    static Handler delete(String table, String param, String field) {
        return (b, params, uid) -> {
            JsonObject row = find(b.table(table), field, params.get(param));
            if (row == null || uid == null || !row.has("uid") || row.get("uid").getAsInt() != uid) return envelope(1001, "内容不存在", null);
            b.table(table).remove(row);
            return ok(new JsonObject());
        };
    }

    /** The session user's relation row of the set with these field values, or null. */
    JsonObject related(String table, Integer uid, String... fieldsAndValues) {
        for (JsonObject row : table(table)) {
            boolean match = uid != null && row.has("uid") && row.get("uid").getAsInt() == uid;
            for (int i = 0; match && i < fieldsAndValues.length; i += 2) {
                match = row.has(fieldsAndValues[i]) && row.get(fieldsAndValues[i]).getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (match) return row;
        }
        return null;
    }

    /**
     * One page of a user's relation rows joined to their targets, newest first: each a copy of the row of
     * targets whose targetField equals the relation's link field, with the relation's fields added as
     * keysAndFields names them (key, field, ...); the first key, the relation's id, is the cursor's.
     */
    JsonArray joined(String relations, String uid, String link, String targets, String targetField, String cursor, String... keysAndFields) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject relation : where(table(relations), "uid", uid)) {
            JsonObject target = find(table(targets), targetField, relation.get(link).getAsString());
            if (target == null) continue;
            JsonObject row = target.deepCopy();
            for (int i = 0; i < keysAndFields.length; i += 2) row.add(keysAndFields[i], relation.get(keysAndFields[i + 1]));
            rows.add(0, row);
        }
        return pageAfter(rows, cursor, keysAndFields[0]);
    }

    // Income: a user's bills (bid, uid, the money field, withdrawn 0 while open) and their withdrawals.

    /** The user's bills of the set, all or only those not yet withdrawn. */
    List<JsonObject> bills(String table, Integer uid, boolean open) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject bill : table(table)) {
            if (bill.get("uid").getAsInt() == uid && (!open || bill.get("withdrawn").getAsInt() == 0)) out.add(bill);
        }
        return out;
    }

    static String money(List<JsonObject> bills, String field) {
        double sum = 0;
        for (JsonObject bill : bills) sum += bill.get(field).getAsDouble();
        return String.format("%.2f", sum);
    }

    /** income_total and income_withdraw (not yet withdrawn) of the user's bills. */
    JsonObject income(String table, String field, Integer uid) {
        JsonObject out = new JsonObject();
        out.addProperty("income_total", money(bills(table, uid, false), field));
        out.addProperty("income_withdraw", money(bills(table, uid, true), field));
        return out;
    }

    /** What can be withdrawn (the open bills) and the Alipay account of the user's last withdrawal. */
    static Handler withdrawCheck(String table, String field, String withdrawals) {
        return (b, params, uid) -> {
            List<JsonObject> open = b.bills(table, uid, true);
            List<String> ids = new ArrayList<>();
            for (JsonObject bill : open) ids.add(bill.get("bid").getAsString());
            JsonObject last = null;
            for (JsonObject w : b.table(withdrawals)) if (w.get("uid").getAsInt() == uid) last = w;
            JsonObject withdraw = new JsonObject();
            withdraw.addProperty("money_available", money(open, field));
            withdraw.addProperty("bill_ids", String.join(",", ids));
            withdraw.addProperty("alipay_account", last == null ? "" : last.get("account").getAsString());
            withdraw.addProperty("alipay_name", last == null ? "" : last.get("account_name").getAsString());
            return ok("withdraw", withdraw);
        };
    }

    /** A withdrawal of the named open bills of the user (none: the message); they are withdrawn from then on. */
    static Handler withdrawCreate(String table, String field, String withdrawals, String none) {
        return (b, params, uid) -> {
            List<JsonObject> chosen = new ArrayList<>();
            for (String id : params.getOrDefault("bill_ids", "").split(",")) {
                JsonObject bill = find(b.bills(table, uid, true), "bid", id);
                if (bill != null) chosen.add(bill);
            }
            if (chosen.isEmpty()) return envelope(1001, none, null);
            for (JsonObject bill : chosen) bill.addProperty("withdrawn", 1);
            JsonObject row = record(params);
            row.addProperty("wid", nextId(b.table(withdrawals), "wid"));
            row.addProperty("uid", uid);
            row.addProperty("money", money(chosen, field));
            row.addProperty("created_time", now());
            b.table(withdrawals).add(row);
            return ok(new JsonObject());
        };
    }

    /** What a share sends: title, content, image and link. */
    static JsonObject share(JsonElement title, JsonElement content, JsonElement image, String link) {
        JsonObject share = new JsonObject();
        share.add("title", title);
        share.add("content", content);
        share.add("image", image);
        share.addProperty("link", link);
        return share;
    }

    /** The record of a user, or null. */
    JsonObject userRow(Integer uid) {
        return uid == null ? null : find(table("users"), "uid", String.valueOf(uid));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String idOf(JsonObject row) {
        JsonElement id = row.has("id") ? row.get("id") : row.get("uid");
        return id == null ? null : id.getAsString();
    }

    static JsonObject find(List<JsonObject> rows, String field, String value) {
        for (JsonObject row : rows) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) return row;
        }
        return null;
    }

    /** The rows whose field equals the value. */
    static List<JsonObject> where(List<JsonObject> rows, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) out.add(row);
        }
        return out;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    static int nextId(List<JsonObject> rows, String field) {
        int max = 0;
        for (JsonObject row : rows) {
            if (row.has(field)) max = Math.max(max, row.get(field).getAsInt());
        }
        return max + 1;
    }

    /** The request's own fields, less the session and signing ones. */
    static JsonObject record(Map<String, String> params) {
        JsonObject row = new JsonObject();
        copyFields(params, row);
        return row;
    }

    static void copyFields(Map<String, String> params, JsonObject row) {
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!isSessionField(p.getKey())) row.addProperty(p.getKey(), p.getValue());
        }
    }

    static boolean isSessionField(String name) {
        switch (name) {
            case "token": case "uid": case "r": case "appVersion": case "accessK": case "secretK":
                return true;
            default:
                return false;
        }
    }

    /** An answer sent as bare text, not in the envelope (e.g. the upload token). */
    static JsonObject text(String body) {
        JsonObject answer = new JsonObject();
        answer.addProperty(TEXT, body);
        return answer;
    }

    static JsonObject ok(JsonObject data) {
        return envelope(1000, "成功", data);
    }

    /** Success with data of one key. */
    static JsonObject ok(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return ok(data);
    }

    static JsonObject envelope(int code, String info, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("return_code", code);
        out.addProperty("return_info", info);
        out.addProperty("data", data == null ? "" : GSON.toJson(data));
        return out;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }
}
