package backend;

import static backend.Backend.array;
import static backend.Backend.create;
import static backend.Backend.delete;
import static backend.Backend.envelope;
import static backend.Backend.find;
import static backend.Backend.nextId;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.pageAfter;
import static backend.Backend.route;
import static backend.Backend.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the account area of the backend stand-in (see Backend): profiles, follows between users
 * (follows: uid follows f_uid, id rid), the blacklist (uid blocked b_uid, id bid), reports, collects
 * (uid collected node_id), delivery addresses (aid), the district tree (districts: id, parent_id) and
 * hot cities.
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register() {
        route("userInfo/profile", true, AccountRoutes::profile);
        route("userInfo/update", true, (b, p, uid) -> {
            Backend.copyFields(p, b.userRow(uid));
            return ok(userInfo(b, uid));
        });
        route("userRelation/follow", true, toggle("follows", "rid", true, "f_uid", "f_uid"));
        route("userRelation/followDelete", true, toggle("follows", "rid", false, "f_uid", "f_uid"));
        // followList: whom p_uid follows; fanList: who follows p_uid. Paged by the row's rid.
        route("userRelation/followList", true, (b, p, uid) -> followRows(b, p, "uid", "f_uid"));
        route("userRelation/fanList", true, (b, p, uid) -> followRows(b, p, "f_uid", "uid"));
        route("userBlack/create", true, toggle("blacklist", "bid", true, "b_uid", "p_uid"));
        route("userBlack/delete", true, toggle("blacklist", "bid", false, "b_uid", "p_uid"));
        route("userBlack/list", true, (b, p, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : where(b.table("blacklist"), "uid", String.valueOf(uid))) {
                JsonObject out = row.deepCopy();
                out.add("b_user_info", brief(b, row.get("b_uid").getAsInt()));
                rows.add(out);
            }
            return ok("black_list", pageAfter(rows, p.get("last_id"), "bid"));
        });
        route("report/create", true, create("reports", "id"));
        route("collect/create", true, toggle("collects", "id", true, "node_id", "node_id", "type", "type"));
        route("collect/delete", true, toggle("collects", "id", false, "node_id", "node_id", "type", "type"));
        // The session user's collected posts, paged by the pid of the last one shown.
        route("collect/index", true, (b, p, uid) -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject c : where(b.table("collects"), "uid", String.valueOf(uid))) {
                JsonObject post = find(b.table("posts"), "pid", c.get("node_id").getAsString());
                if (post != null && c.get("type").getAsString().equals(p.getOrDefault("type", "0"))) posts.add(ForumRoutes.post(b, post, uid));
            }
            return ok("node_list", pageAfter(posts, p.get("last_id"), "pid"));
        });
        route("location/districtList", true, (b, p, uid) ->
                ok("district_list", array(where(b.table("districts"), "parent_id", p.getOrDefault("parent_id", "0")))));
        // Provinces (the districts at the top), the hot cities (all_city adds the whole country
        // first) and the session user's own city.
        route("location/city", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("province_list", array(where(b.table("districts"), "parent_id", "0")));
            JsonArray hot = new JsonArray();
            if ("1".equals(p.get("all_city"))) {
                JsonObject all = new JsonObject();
                all.addProperty("name", "全国");
                all.addProperty("city_code", "0");
                hot.add(all);
            }
            hot.addAll(array(b.table("hot_cities")));
            data.add("hot_list", hot);
            JsonObject loc = new JsonObject();
            JsonObject me = b.userRow(uid);
            if (me.has("city_code") && !me.get("city_code").getAsString().isEmpty()) {
                loc.add("name", me.get("city_name"));
                loc.add("city_code", me.get("city_code"));
            }
            data.add("loc_city", loc);
            return ok(data);
        });
        route("location/addressList", true, (b, p, uid) ->
                ok("address_list", array(where(b.table("addresses"), "uid", String.valueOf(uid)))));
        route("location/addressDelete", true, delete("addresses", "aid", "aid"));
        // With aid: edits that address of the session user; without: adds one.
        route("location/addressUpdate", true, (b, p, uid) -> {
            List<JsonObject> rows = b.table("addresses");
            JsonObject row;
            if (p.containsKey("aid")) {
                row = find(rows, "aid", p.get("aid"));
                if (row == null || row.get("uid").getAsInt() != uid) return envelope(1001, "地址不存在", null);
            } else {
                row = new JsonObject();
                row.addProperty("aid", nextId(rows, "aid"));
                row.addProperty("uid", uid);
                rows.add(row);
            }
            Backend.copyFields(p, row);
            row.addProperty("aid", row.get("aid").getAsInt());
            JsonObject data = new JsonObject();
            data.add("address", row);
            return ok(data);
        });
        registerOwn();
    }

    /** The routes of the account's own screens: settings, binding, search, pages, the user after a payment. */
    private static void registerOwn() {
        route("user/logout", true, (b, p, uid) -> {
            b.logout(p.get("token"));
            return ok(new JsonObject());
        });
        // A phone is bound when the user has one; WeChat when a WeChat id was bound.
        route("userInfo/bindInfo", true, (b, p, uid) -> {
            JsonObject me = b.userRow(uid), data = new JsonObject();
            data.addProperty("bind_wx", me.has("wx_openid") && !me.get("wx_openid").getAsString().isEmpty() ? 1 : 0);
            data.addProperty("bind_tel", me.has("telphone") && !me.get("telphone").getAsString().isEmpty() ? 1 : 0);
            return ok(data);
        });
        // Binding needs WeChat's sign-in service, which is not here.
        route("userInfo/bindWx", Backend.Op.ABSENT, null, "微信绑定不可用", true);
        route("userInfo/accountUnBind", true, (b, p, uid) -> {
            b.userRow(uid).remove("wx_openid");
            return ok(new JsonObject());
        });
        route("userInfo/search", true, (b, p, uid) -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject user : b.table("users")) {
                if (user.has("nickname") && user.get("nickname").getAsString().contains(p.getOrDefault("keyword", ""))) {
                    users.add(brief(b, user.get("uid").getAsInt()));
                }
            }
            return ok("user_list", array(users));
        });
        route("userInfo/afterPay", true, (b, p, uid) -> {
            JsonObject data = userInfo(b, uid);
            int coupons = 0;
            for (JsonObject c : where(b.table("coupons"), "uid", String.valueOf(uid))) {
                if (c.get("is_used").getAsInt() == 0) coupons++;
            }
            data.addProperty("coupon_num", coupons);
            return ok(data);
        });
        route("setting/version", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("android_update", Backend.first(b.table("app_version")));
            return ok(data);
        });
        route("setting/feedback", true, create("feedbacks", "id"));
        route("setting/cooperate", Backend.Op.CONFIG, "cooperate", null, true);
        // A content page's blocks, by page id or else by the page's mark.
        route("pageInfo/index", true, (b, p, uid) -> {
            boolean byId = p.containsKey("page_id");
            return ok("detail_list", array(where(b.table("page_details"), byId ? "page_id" : "page_mark", p.getOrDefault(byId ? "page_id" : "page_mark", ""))));
        });
    }

    /** A user's page: the user, the first page of their posts, the circles they follow, and how the session user stands to them. */
    private static JsonObject profile(Backend b, Map<String, String> p, Integer uid) {
        String pUid = p.getOrDefault("p_uid", "");
        JsonObject user = find(b.table("users"), "uid", pUid);
        if (user == null) return envelope(1001, "用户不存在", null);
        JsonObject data = userInfo(b, user.get("uid").getAsInt());
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : where(ForumRoutes.live(b), "uid", pUid)) {
            posts.add(ForumRoutes.post(b, post, uid));
        }
        data.add("post_list", pageAfter(posts, null, "pid"));
        data.addProperty("is_follow", b.related("follows", uid, "f_uid", pUid) == null ? 0 : 1);
        data.addProperty("is_user_black", b.related("blacklist", uid, "b_uid", pUid) == null ? 0 : 1);
        JsonArray circles = new JsonArray();
        for (JsonObject f : where(b.table("circle_follows"), "uid", pUid)) {
            JsonObject circle = find(b.table("circles"), "cid", f.get("circle_id").getAsString());
            if (circle != null) circles.add(circle);
        }
        data.add("circle_list", circles);
        // A referrer whose check passed, with the running referral jobs that passed theirs.
        JsonObject jober = find(b.table("jobers"), "uid", pUid);
        if (jober != null && jober.get("verify_status").getAsInt() == 0) {
            int jobs = 0;
            for (JsonObject job : where(b.table("jober_jobs"), "jober_uid", pUid)) {
                if (job.get("verify").getAsInt() == 1 && job.get("status").getAsInt() == 0) jobs++;
            }
            JsonObject info = new JsonObject();
            info.add("uid", jober.get("uid"));
            info.addProperty("job_count", jobs);
            data.add("jober_info", info);
        }
        JsonObject mate = user.has("circle_id") ? find(b.table("circles"), "cid", user.get("circle_id").getAsString()) : null;
        if (mate != null) data.add("mate_circle", mate);
        return ok(data);
    }

    /** {user_info}: the whole record of a user, every text field present, with the follow counts. */
    static JsonObject userInfo(Backend b, int uid) {
        JsonObject user = b.userRow(uid).deepCopy();
        for (String k : new String[]{"nickname", "avatar_url", "birthday", "city_code", "city_name", "company", "signature"}) {
            if (!user.has(k)) user.addProperty(k, "");
        }
        user.addProperty("follow_num", where(b.table("follows"), "uid", String.valueOf(uid)).size());
        user.addProperty("fan_num", where(b.table("follows"), "f_uid", String.valueOf(uid)).size());
        JsonObject data = new JsonObject();
        data.add("user_info", user);
        return data;
    }

    /** The fields of a user that the lists show. */
    static JsonObject brief(Backend b, int uid) {
        JsonObject user = b.userRow(uid), out = new JsonObject();
        for (String k : new String[]{"uid", "nickname", "avatar_url", "user_type", "company", "gender"}) {
            if (user != null && user.has(k)) out.add(k, user.get(k));
        }
        return out;
    }

    /** Follow rows whose field `by` is p_uid, each with the user at the other end as f_user_info. */
    private static JsonObject followRows(Backend b, Map<String, String> p, String by, String other) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : where(b.table("follows"), by, p.getOrDefault("p_uid", ""))) {
            JsonObject out = new JsonObject();
            out.add("rid", row.get("rid"));
            out.add("f_user_info", brief(b, row.get(other).getAsInt()));
            rows.add(out);
        }
        return ok("user_list", pageAfter(rows, p.get("last_id"), "rid"));
    }

    /**
     * Adds (on) or removes the session user's row of the set that holds these fields with the
     * values of the paired params (field, param, ...); a new row gets an id under idField.
     */
    private static Backend.Handler toggle(String table, String idField, boolean on, String... fieldParam) {
        return (b, p, uid) -> {
            String[] match = fieldParam.clone();
            for (int i = 1; i < match.length; i += 2) match[i] = p.getOrDefault(fieldParam[i], "");
            JsonObject row = b.related(table, uid, match);
            List<JsonObject> rows = b.table(table);
            if (!on && row != null) rows.remove(row);
            if (on && row == null) {
                row = new JsonObject();
                row.addProperty(idField, nextId(rows, idField));
                row.addProperty("uid", uid);
                for (int i = 0; i < match.length; i += 2) row.addProperty(match[i], match[i + 1]);
                row.addProperty("created_time", now());
                rows.add(row);
            }
            return ok(new JsonObject());
        };
    }
}
