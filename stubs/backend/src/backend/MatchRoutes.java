package backend;

import static backend.Backend.delete;
import static backend.Backend.envelope;
import static backend.Backend.find;
import static backend.Backend.newest;
import static backend.Backend.nextId;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the match area of the backend stand-in (see Backend). Records: `matches` (one profile a
 * user, keyed uid: status 1 open, 0 not open or closed, -1 to be edited; check_status 0 not filled,
 * 1 passed, 2 failed, 3 under review), `match_photos` (pid), `match_visits`, `match_requests`
 * (request_id; request_status 1 pending, 2 passed, 3 refused), `match_collects`, `match_reports`
 * and `match_welcome` (the welcome page's text). Lists run newest first; the cursor is the last
 * row's update_time (index), request_id (requests, collects) or updated_time (posts).
 */
final class MatchRoutes {
    private MatchRoutes() {
    }

    private static final String PROVINCES = "11北京12天津13河北14山西15内蒙古21辽宁22吉林23黑龙江31上海32江苏33浙江34安徽35福建36江西"
            + "37山东41河南42湖北43湖南44广东45广西46海南50重庆51四川52贵州53云南54西藏61陕西62甘肃63青海64宁夏65新疆";

    static void register() {
        route("match/statusCheck", true, (b, p, uid) -> ok(states(b, uid, new JsonObject())));
        route("match/statusOpen", true, (b, p, uid) -> {
            JsonObject me = profile(b, uid);
            if (me == null) return envelope(1002, "开通前请先完成实名认证", null);
            me.addProperty("status", 1);
            return ok(new JsonObject());
        });
        route("match/home", true, (b, p, uid) -> {
            JsonObject data = states(b, uid, new JsonObject());
            data.addProperty("visit_new", rows(b, "match_visits", "to_uid", uid).stream().filter(v -> v.get("is_new").getAsInt() == 1).count());
            return ok(data);
        });
        route("match/index", true, (b, p, uid) -> {
            JsonObject me = profile(b, uid);
            int gender = me == null ? 0 : me.get("gender").getAsInt();
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject row : shown(b)) {
                // 推荐 (is_home 0) offers the other gender, 首页 everyone
                if (row.get("uid").getAsInt() != uid && ("1".equals(p.get("is_home")) || gender == 0 || row.get("gender").getAsInt() != gender)) shown.add(row);
            }
            JsonObject data = states(b, uid, new JsonObject());
            data.add("match_list", page(shown, "update_time", p.get("last_id")));
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : b.table("posts")) {
                posts.add(ForumRoutes.post(b, post, uid));
            }
            data.add("post_list", page(newest(posts, "updated_time"), "updated_time", p.get("last_updated_time")));
            return ok(data);
        });
        route("match/welcome", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            shown(b).stream().limit(6).forEach(list::add);
            data.add("match_list", list);
            data.add("description", b.table("match_welcome").get(0).get("description"));
            return ok(data);
        });
        route("match/create", true, (b, p, uid) -> {
            String name = p.getOrDefault("id_name", "").trim(), number = p.getOrDefault("id_number", "").trim().toUpperCase();
            if (profile(b, uid) != null) return envelope(1001, "您已完成实名认证", null);
            int area = PROVINCES.indexOf(number.length() == 18 ? number.substring(0, 2) : "-");
            if (name.isEmpty() || area < 0 || !number.matches("\\d{17}[\\dX]")) return envelope(1001, "身份证号码有误", null);
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            for (String k : new String[]{"nickname", "cover_image", "self_introduce", "counter_introduce", "loc_city_code", "loc_city_name", "weixin", "check_reason"}) row.addProperty(k, "");
            for (String k : new String[]{"height", "education", "income", "status", "check_status"}) row.addProperty(k, 0);
            row.addProperty("gender", (number.charAt(16) - '0') % 2 == 1 ? 1 : 2);
            row.addProperty("age", Year.now().getValue() - Integer.parseInt(number.substring(6, 10)));
            row.addProperty("update_time", now());
            row.addProperty("id_area", PROVINCES.substring(area + 2).split("\\d")[0]);
            row.addProperty("id_name", name);
            row.addProperty("id_number", number);
            b.table("matches").add(row);
            return ok(new JsonObject());
        });
        route("match/info", true, (b, p, uid) -> {
            JsonObject me = profile(b, uid);
            if (me == null) return envelope(1001, "请先完成实名认证", null);
            JsonObject data = new JsonObject();
            data.add("match_info", me);
            data.addProperty("is_show_nickname", me.get("nickname").getAsString().isEmpty() ? 1 : 0);
            return ok(data);
        });
        route("match/update", true, (b, p, uid) -> {
            JsonObject me = profile(b, uid);
            if (me == null) return envelope(1001, "请先完成实名认证", null);
            if (!p.getOrDefault("education", "").matches("[1-5]")) return envelope(1001, "请选择学历", null);
            for (String k : new String[]{"education", "height", "income", "self_introduce", "counter_introduce", "nickname", "cover_image", "loc_city_code", "loc_city_name", "weixin"}) {
                if (!p.containsKey(k)) continue;
                if (me.get(k).getAsJsonPrimitive().isNumber()) me.addProperty(k, Integer.parseInt(p.get(k)));
                else me.addProperty(k, p.get(k));
            }
            me.addProperty("check_status", 3);
            me.addProperty("check_reason", "");
            me.addProperty("update_time", now());
            JsonObject data = new JsonObject();
            data.addProperty("check_status", 3);
            return ok(data);
        });
        route("match/detail", true, (b, p, uid) -> {
            int to = Integer.parseInt(p.getOrDefault("to_uid", "0"));
            JsonObject other = profile(b, to);
            if (other == null) return envelope(1001, "用户不存在", null);
            if (to != uid) visit(b, uid, to);
            JsonObject info = other.deepCopy();
            String name = info.get("id_name").getAsString(), number = info.get("id_number").getAsString();
            info.addProperty("id_name", name.isEmpty() ? "" : name.charAt(0) + "**");
            info.addProperty("id_number", number.length() == 18 ? number.substring(0, 6) + "********" + number.substring(14) : "");
            JsonObject share = new JsonObject();
            share.addProperty("title", info.get("nickname").getAsString() + "的交友资料");
            share.add("content", info.get("self_introduce"));
            share.add("description", info.get("self_introduce"));
            share.add("image", info.get("cover_image"));
            share.addProperty("link", "https://www.matchapp.example/match/share?uid=" + to);
            JsonObject request = mine(b, "match_requests", uid, to);
            JsonObject data = states(b, uid, new JsonObject());
            data.add("match_info", info);
            data.add("photo_list", photos(b, to));
            data.addProperty("request_status", request == null ? 0 : request.get("request_status").getAsInt());
            data.add("share", share);
            data.addProperty("is_collect", mine(b, "match_collects", uid, to) == null ? 0 : 1);
            return ok(data);
        });
        route("match/collect", true, (b, p, uid) -> collect(b, uid, Integer.parseInt(p.getOrDefault("to_uid", "0")), true));
        route("match/unCollect", true, (b, p, uid) -> collect(b, uid, Integer.parseInt(p.getOrDefault("to_uid", "0")), false));
        route("match/report", true, (b, p, uid) -> {
            List<JsonObject> reports = b.table("match_reports");
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId(reports, "id"));
            row.addProperty("uid", uid);
            row.addProperty("to_uid", Integer.parseInt(p.getOrDefault("to_uid", "0")));
            row.addProperty("content", p.getOrDefault("content", ""));
            row.addProperty("created_time", now());
            reports.add(row);
            return envelope(1000, "举报成功，我们会尽快核实处理", new JsonObject());
        });
        route("match/photoCheck", true, (b, p, uid) -> photos(b, uid).size() > 0 ? ok(new JsonObject()) : envelope(1001, "您还没有上传相册", null));
        route("match/weixin", true, (b, p, uid) -> {
            JsonObject me = profile(b, uid), data = new JsonObject();
            data.addProperty("weixin", me == null ? "" : me.get("weixin").getAsString());
            return ok(data);
        });
        route("match/request", true, (b, p, uid) -> {
            int to = Integer.parseInt(p.getOrDefault("to_uid", "0"));
            JsonObject sent = mine(b, "match_requests", uid, to);
            if (profile(b, to) == null || to == uid) return envelope(1001, "用户不存在", null);
            if (sent != null && sent.get("request_status").getAsInt() == 1) return envelope(1001, "您已发送过请求，请等待对方处理", null);
            List<JsonObject> requests = b.table("match_requests");
            JsonObject row = new JsonObject();
            row.addProperty("request_id", nextId(requests, "request_id"));
            row.addProperty("uid", uid);
            row.addProperty("to_uid", to);
            row.addProperty("weixin", p.getOrDefault("weixin", ""));
            row.addProperty("content", p.getOrDefault("content", ""));
            row.addProperty("request_status", 1);
            row.addProperty("created_time", now());
            requests.remove(sent);
            requests.add(row);
            return ok(new JsonObject());
        });
        route("match/album", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("photo_list", photos(b, uid));
            return ok(data);
        });
        route("match/photoCreate", true, (b, p, uid) -> {
            List<JsonObject> photos = b.table("match_photos");
            JsonObject row = new JsonObject();
            row.addProperty("pid", nextId(photos, "pid"));
            row.addProperty("uid", uid);
            row.addProperty("file_url", p.getOrDefault("file_url", ""));
            photos.add(row);
            JsonObject data = new JsonObject();
            data.add("photo", row);
            return ok(data);
        });
        route("match/photoDelete", true, delete("match_photos", "pid", "pid"));
        route("match/requestList", true, (b, p, uid) -> {
            // type 0: requests sent to me, showing the sender; otherwise the ones I sent
            boolean received = "0".equals(p.get("type"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : rows(b, "match_requests", received ? "to_uid" : "uid", uid)) {
                JsonObject row = listed(b, r.get(received ? "uid" : "to_uid").getAsInt());
                if (row == null) continue;
                row.add("request_content", r.get("content"));
                row.add("request_weixin", r.get("weixin"));
                row.add("request_status", r.get("request_status"));
                row.add("request_id", r.get("request_id"));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("match_list", page(newest(list, "request_id"), "request_id", p.get("last_id")));
            return ok(data);
        });
        route("match/visitList", true, (b, p, uid) -> {
            JsonArray list = new JsonArray();
            for (JsonObject v : newest(rows(b, "match_visits", "to_uid", uid), "visit_time")) {
                JsonObject row = listed(b, v.get("uid").getAsInt());
                if (row == null) continue;
                row.add("visit_time", v.get("visit_time"));
                list.add(row);
                v.addProperty("is_new", 0);
            }
            JsonObject data = new JsonObject();
            data.add("match_list", list);
            return ok(data);
        });
        route("match/collectList", true, (b, p, uid) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : rows(b, "match_collects", "uid", uid)) {
                JsonObject row = listed(b, c.get("to_uid").getAsInt());
                if (row == null) continue;
                row.add("request_id", c.get("id"));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("collect_list", page(newest(list, "request_id"), "request_id", p.get("last_id")));
            return ok(data);
        });
        route("match/statusClose", true, (b, p, uid) -> {
            JsonObject me = profile(b, uid);
            if (me == null) return envelope(1001, "请先完成实名认证", null);
            me.addProperty("status", 0);
            return ok(new JsonObject());
        });
    }

    /** The match profile of a user, or null. */
    private static JsonObject profile(Backend b, Integer uid) {
        return uid == null ? null : find(b.table("matches"), "uid", String.valueOf(uid));
    }

    /** The session user's own status and check_status (0 without a profile), added to data. */
    private static JsonObject states(Backend b, Integer uid, JsonObject data) {
        JsonObject me = profile(b, uid);
        data.addProperty("status", me == null ? 0 : me.get("status").getAsInt());
        data.addProperty("check_status", me == null ? 0 : me.get("check_status").getAsInt());
        return data;
    }

    /** Open profiles that passed review, newest update first. */
    private static List<JsonObject> shown(Backend b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : b.table("matches")) {
            if (row.get("status").getAsInt() == 1 && row.get("check_status").getAsInt() == 1) out.add(row);
        }
        return newest(out, "update_time");
    }

    /** A profile as a list row (a copy the caller may add to), without the identity fields. */
    private static JsonObject listed(Backend b, int uid) {
        JsonObject row = profile(b, uid);
        if (row == null) return null;
        row = row.deepCopy();
        for (String k : new String[]{"id_name", "id_number", "weixin"}) row.remove(k);
        return row;
    }

    private static List<JsonObject> rows(Backend b, String table, String field, Integer uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : b.table(table)) {
            if (uid != null && row.get(field).getAsInt() == uid) out.add(row);
        }
        return out;
    }

    /** The session user's row of a set about to_uid (a request, a collect), or null. */
    private static JsonObject mine(Backend b, String table, Integer uid, int to) {
        for (JsonObject row : rows(b, table, "uid", uid)) {
            if (row.get("to_uid").getAsInt() == to) return row;
        }
        return null;
    }

    private static JsonArray photos(Backend b, Integer uid) {
        JsonArray out = new JsonArray();
        rows(b, "match_photos", "uid", uid).forEach(out::add);
        return out;
    }

    /** One page of rows sorted newest first: those whose field is below the cursor (all without one). */
    private static JsonArray page(List<JsonObject> rows, String field, String cursor) {
        long below = cursor == null || cursor.isEmpty() || cursor.equals("0") ? Long.MAX_VALUE : Long.parseLong(cursor);
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            if (row.get(field).getAsLong() < below && out.size() < Backend.PAGE_SIZE) out.add(row);
        }
        return out;
    }

    /** Records that uid looked at to's profile now; to sees it as a new visit. */
    private static void visit(Backend b, Integer uid, int to) {
        JsonObject row = null;
        for (JsonObject v : rows(b, "match_visits", "to_uid", to)) {
            if (uid != null && v.get("uid").getAsInt() == uid) row = v;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("to_uid", to);
            b.table("match_visits").add(row);
        }
        row.addProperty("visit_time", now());
        row.addProperty("is_new", 1);
    }

    private static JsonObject collect(Backend b, Integer uid, int to, boolean on) {
        List<JsonObject> collects = b.table("match_collects");
        JsonObject row = mine(b, "match_collects", uid, to);
        if (on && row == null) {
            if (profile(b, to) == null) return envelope(1001, "用户不存在", null);
            row = new JsonObject();
            row.addProperty("id", nextId(collects, "id"));
            row.addProperty("uid", uid);
            row.addProperty("to_uid", to);
            collects.add(row);
        } else if (!on) {
            collects.remove(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_collect", on ? 1 : 0);
        return ok(data);
    }
}
