package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes of the company area of the backend stand-in (see Backend): companies (`companies`, with
 * their photos, plant areas, follows, ratings and corrections), rank boards (`ranks`), complaints
 * (`complains`, their reports and the appeal address), the donghang circles and categories, and
 * the company reviews (type 1) and complaint posts (type 2) of the forum's `posts`.
 */
final class CompanyRoutes {
    private CompanyRoutes() {
    }

    static void register() {
        // companies
        route("company/index", false, (b, p, uid) -> companies(newest(where(b.table("companies"), "city_code", p.get("city_code")), "score"), p.get("last_id"), "score"));
        route("company/search", false, (b, p, uid) -> {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject c : where(b.table("companies"), "city_code", p.get("city_code"))) {
                if (c.get("name").getAsString().contains(p.get("keyword"))) hits.add(c);
            }
            return companies(newest(hits, "score"), null, null);
        });
        route("company/home", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("rank_list", array(where(b.table("ranks"), "city_code", p.get("city_code"))));
            data.addProperty("count", where(b.table("companies"), "city_code", p.get("city_code")).size());
            return ok(data);
        });
        route("rank/index", false, (b, p, uid) -> {
            JsonObject rank = find(b.table("ranks"), "rid", p.get("rid"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement cid : rank == null ? new JsonArray() : rank.getAsJsonArray("company_ids")) {
                rows.add(find(b.table("companies"), "cid", cid.getAsString()));
            }
            return companies(rows, p.get("last_id"), "cid");
        });
        route("company/detail", false, CompanyRoutes::detail);
        route("company/follow", true, (b, p, uid) -> follow(b, p, uid, true));
        route("company/unFollow", true, (b, p, uid) -> follow(b, p, uid, false));
        route("company/followList", false, (b, p, uid) ->
                ok("company_list", b.joined("company_follows", p.get("p_uid"), "company_id", "companies", "cid", p.get("last_id"), "follow_id", "follow_id")));
        route("company/photoList", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("photo_list", array(where(b.table("company_photos"), "company_id", p.get("company_id"))));
            return ok(data);
        });
        route("company/area", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("area_list", array(where(b.table("company_areas"), "company_id", p.get("company_id"))));
            return ok(data);
        });
        route("company/correct", true, (b, p, uid) -> {
            create("company_corrections", "id").answer(b, p, uid);
            return envelope(1000, "提交成功，感谢您的纠错", new JsonObject());
        });
        // ratings ("dianping"): one per user and company
        route("company/scoreDetail", true, (b, p, uid) -> {
            JsonObject mine = b.related("company_scores", uid, "company_id", p.get("company_id"));
            JsonObject data = new JsonObject();
            data.addProperty("is_score", mine == null ? 0 : 1);
            if (mine != null) data.add("score", mine);
            return ok(data);
        });
        route("company/scoreCreate", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            if (p.containsKey("comment_id")) {
                // The rating screen (CommentDetailActivity) reads one rating through this route.
                JsonObject rating = find(b.table("company_scores"), "cid", p.get("comment_id"));
                if (rating == null) return envelope(1001, "评价不存在", null);
                data.add("comment_info", rating);
                return ok(data);
            }
            JsonObject rating = b.related("company_scores", uid, "company_id", p.get("company_id"));
            if (rating == null) return create("company_scores", "cid").answer(b, p, uid);
            copyFields(p, rating);
            data.add("cid", rating.get("cid"));
            return ok(data);
        });
        route("comment/index", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("comment_list", pageAfter(reversed(b.table("company_scores")), p.get("last_id"), "cid"));
            return ok(data);
        });
        // review and complaint posts (forum posts of type 1 and 2)
        route("company/postIndex", false, (b, p, uid) -> posts(b, uid, p, "1", null));
        route("company/postList", false, (b, p, uid) -> posts(b, uid, p, "1", "company_id"));
        route("complain/index", false, (b, p, uid) -> posts(b, uid, p, "2", null));
        route("complain/home", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.addProperty("count", postsOf(b, uid, "2", null, null).size());
            return ok(data);
        });
        route("complain/search", false, (b, p, uid) -> {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject post : postsOf(b, uid, "2", null, null)) {
                JsonElement target = post.get("sue_" + p.get("type"));
                if (target != null && target.getAsString().toUpperCase().contains(p.get("keyword").toUpperCase())) hits.add(post);
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", hits.size());
            data.add("post_list", pageAfter(hits, p.get("last_updated_time"), "updated_time"));
            return ok(data);
        });
        // complaints of the complaint screens (their own record set)
        route("complain/myList", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("complain_list", pageAfter(reversed(where(b.table("complains"), "uid", "" + uid)), p.get("last_id"), "cid"));
            return ok(data);
        });
        route("complain/detail", false, (b, p, uid) -> {
            JsonObject complain = find(b.table("complains"), "cid", p.get("complain_id"));
            if (complain == null) return envelope(1001, "曝光不存在", null);
            JsonArray pics = new JsonArray();
            for (String url : complain.get("images").getAsString().split(",")) {
                if (url.isEmpty()) continue;
                JsonObject pic = new JsonObject();
                pic.addProperty("file_url", url);
                pic.addProperty("file_type", 1);
                pics.add(pic);
            }
            JsonObject data = new JsonObject();
            data.add("complain_info", complain);
            data.add("pic_list", pics);
            return ok(data);
        });
        route("complain/create", true, (b, p, uid) -> {
            Map<String, String> fields = new HashMap<>(p);
            fields.putIfAbsent("images", "");
            fields.put("update_time", "" + now());
            String id = fields.remove("complain_id");
            if (id == null) return create("complains", "cid").answer(b, fields, uid);
            JsonObject mine = b.related("complains", uid, "cid", id);
            if (mine == null) return envelope(1001, "曝光不存在", null);
            copyFields(fields, mine);
            JsonObject data = new JsonObject();
            data.add("cid", mine.get("cid"));
            return ok(data);
        });
        route("complain/delete", true, delete("complains", "complain_id", "cid"));
        route("complain/report", true, (b, p, uid) -> {
            if (find(b.table("complains"), "cid", p.get("complain_id")) == null) return envelope(1001, "曝光不存在", null);
            create("complain_reports", "id").answer(b, p, uid);
            return envelope(1000, "举报成功，我们会尽快核实", new JsonObject());
        });
        route("complain/appeal", Op.CONFIG, "complain_appeal", null, false);
        // donghang circles: type 1 jobs, type 2 business, paged by weight
        route("outer/jobList", false, (b, p, uid) -> circles(b, p, "1"));
        route("outer/businessList", false, (b, p, uid) -> circles(b, p, "2"));
        route("outer/jobCategory", false, (b, p, uid) -> categories(b, "1"));
        route("outer/businessCategory", false, (b, p, uid) -> categories(b, "2"));
        route("outer/search", false, (b, p, uid) -> {
            JsonArray hits = new JsonArray();
            for (JsonObject c : where(b.table("donghang_circles"), "type", p.get("type"))) {
                if (c.get("name").getAsString().contains(p.get("keyword"))) hits.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("circle_list", hits);
            return ok(data);
        });
    }

    /** A company's page: the company with its ratings summed up, and what the page lists about it. */
    private static JsonObject detail(Backend b, Map<String, String> p, Integer uid) {
        JsonObject company = find(b.table("companies"), "cid", p.get("company_id"));
        if (company == null) return envelope(1001, "企业不存在", null);
        String cid = company.get("cid").getAsString();
        JsonObject info = company.deepCopy();
        List<JsonObject> ratings = where(b.table("company_scores"), "company_id", p.get("company_id"));
        info.addProperty("sc_count", "" + ratings.size());
        for (String aspect : new String[]{"sc_salary", "sc_work", "sc_live", "sc_develop"}) {
            double sum = 0;
            for (JsonObject r : ratings) sum += r.get(aspect).getAsInt();
            info.addProperty(aspect, ratings.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / ratings.size()));
        }
        int lower = 0;
        for (JsonObject c : b.table("companies")) {
            if (c.get("score").getAsInt() < company.get("score").getAsInt()) lower++;
        }
        JsonObject circle = find(b.table("circles"), "cid", text(company, "circle_id"));
        List<JsonObject> rec = new ArrayList<>();
        for (JsonObject c : newest(where(b.table("companies"), "city_code", text(company, "city_code")), "score")) {
            if (!c.get("cid").getAsString().equals(cid) && rec.size() < 3) rec.add(c);
        }
        List<JsonObject> posts = postsOf(b, uid, "1", "company_id", cid);
        JsonObject data = new JsonObject();
        data.add("company_info", info);
        data.addProperty("is_follow", b.related("company_follows", uid, "company_id", cid) == null ? 0 : 1);
        data.add("photo_list", array(where(b.table("company_photos"), "company_id", p.get("company_id"))));
        data.add("post_list", array(posts.subList(0, Math.min(3, posts.size()))));
        data.add("share", share(company.get("name"), company.get("description"), company.get("cover_image"), "https://www.app.example/company/" + cid));
        data.add("circle_info", circle == null ? new JsonObject() : circle);
        data.add("job_list", array(where(b.table("jobs"), "company_id", p.get("company_id"))));
        data.add("rec_list", array(rec));
        data.addProperty("beyond", "" + lower * 100 / b.table("companies").size());
        return ok(data);
    }

    /** Sets or clears the session user's follow of the company; the answer is the new state. */
    private static JsonObject follow(Backend b, Map<String, String> p, Integer uid, boolean on) {
        List<JsonObject> follows = b.table("company_follows");
        JsonObject mine = b.related("company_follows", uid, "company_id", p.get("company_id"));
        if (on && mine == null) {
            JsonObject row = new JsonObject();
            row.addProperty("follow_id", nextId(follows, "follow_id"));
            row.addProperty("uid", uid);
            row.addProperty("company_id", Integer.valueOf(p.get("company_id")));
            follows.add(row);
        } else if (!on) {
            follows.remove(mine);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_follow", on ? 1 : 0);
        return ok(data);
    }

    /** One page of company rows under company_list. */
    private static JsonObject companies(List<JsonObject> rows, String cursor, String field) {
        JsonObject data = new JsonObject();
        data.add("company_list", field == null ? array(rows) : pageAfter(rows, cursor, field));
        return ok(data);
    }

    /** One page of posts of the type, newest first, after last_updated_time; by the param's field too when given. */
    private static JsonObject posts(Backend b, Integer uid, Map<String, String> p, String type, String field) {
        JsonObject data = new JsonObject();
        data.add("post_list", pageAfter(postsOf(b, uid, type, field, field == null ? null : p.get(field)), p.get("last_updated_time"), "updated_time"));
        return ok(data);
    }

    /**
     * The live posts of a type as the lists draw them, newest first: with the author, the files,
     * the reviewed company, the like and reply counts and the session user's like.
     */
    static List<JsonObject> postsOf(Backend b, Integer uid, String type, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : b.table("posts")) {
            if (!row.get("type").getAsString().equals(type) || row.has("is_delete") && row.get("is_delete").getAsInt() == 1
                    || field != null && !(row.has(field) && row.get(field).getAsString().equals(value))) continue;
            JsonObject post = row.deepCopy(), author = new JsonObject(), user = b.userRow(row.get("uid").getAsInt());
            String pid = row.get("pid").getAsString();
            for (String key : new String[]{"nickname", "company", "avatar_url", "user_type"}) author.add(key, user.get(key));
            author.addProperty("relation", 0);
            post.add("author_info", author);
            if (!post.has("file_list")) post.add("file_list", new JsonArray());
            if (type.equals("1")) {
                JsonObject company = find(b.table("companies"), "cid", row.get("company_id").getAsString()), info = new JsonObject();
                for (String key : new String[]{"cid", "name", "cover_image"}) info.add(key, company.get(key));
                post.add("company_info", info);
            }
            post.addProperty("like_num", where(b.table("likes"), "pid", pid).size());
            post.addProperty("is_like", b.related("likes", uid, "pid", pid) == null ? 0 : 1);
            int replies = 0;
            for (JsonObject reply : where(b.table("replies"), "pid", pid)) {
                if (!reply.has("is_delete") || reply.get("is_delete").getAsInt() == 0) replies++;
            }
            post.addProperty("reply_num", replies);
            out.add(post);
        }
        return newest(out, "updated_time");
    }

    private static JsonObject circles(Backend b, Map<String, String> p, String type) {
        JsonObject data = new JsonObject();
        data.add("circle_list", pageAfter(newest(filter(b.table("donghang_circles"), with(p, "type", type)), "weight"), p.get("last_id"), "weight"));
        return ok(data);
    }

    private static JsonObject categories(Backend b, String type) {
        JsonObject data = new JsonObject();
        data.add("category_list", array(where(b.table("donghang_cates"), "type", type)));
        return ok(data);
    }

    /** The field's value as text, "" when the row has none. */
    private static String text(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    /** The request's fields with one more. */
    private static Map<String, String> with(Map<String, String> p, String field, String value) {
        Map<String, String> all = new HashMap<>(p);
        all.put(field, value);
        return all;
    }


    /** Newest (last added) first. */
    private static List<JsonObject> reversed(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) out.add(0, row);
        return out;
    }
}
