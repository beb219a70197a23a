package backend;

import static backend.Backend.array;
import static backend.Backend.create;
import static backend.Backend.envelope;
import static backend.Backend.find;
import static backend.Backend.first;
import static backend.Backend.nextId;
import static backend.Backend.newest;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.pageAfter;
import static backend.Backend.record;
import static backend.Backend.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Routes of the forum area of the backend stand-in (see Backend): posts (pid), replies (rid, nested
 * under their floor by rid_floor), likes (of a post by pid or of a reply by rid), circles (cid) with
 * the users' follows (circle_follows) and each user's own circle (users.circle_id), and topics (tid;
 * circle = 1 for circle topics, else square topics by cate_id). A post's author, circle, topic,
 * counts and the session user's like are computed on every answer.
 */
final class ForumRoutes {
    private ForumRoutes() {
    }

    static void register() {
        // 社区 tab: badges, square, follow and mate pages
        route("forum/postNum", true, (b, p, uid) -> {
            JsonObject d = new JsonObject();
            int mine = myCircle(b, uid);
            d.addProperty("mate_count", where(live(b), r -> mine > 0 && i(r, "circle_id") == mine && i(r, "uid") != uid).size());
            d.addProperty("follow_count", followFeed(b, uid).size());
            return ok(d);
        });
        route("circle/squareData", true, (b, p, uid) -> {
            JsonObject d = new JsonObject();
            d.addProperty("circle_count", b.table("circles").size());
            d.addProperty("vloger_open", i(b.userRow(uid), "vloger_open"));
            d.add("topic_list", topics(b, where(b.table("topics"), t -> i(t, "circle") == 0 && i(t, "is_hot") == 1)));
            JsonObject mine = circleRow(b, myCircle(b, uid));
            d.add("circle_info", mine == null ? new JsonObject() : circle(b, mine));
            return ok(d);
        });
        route("forum/index", true, (b, p, uid) -> postList(b, uid, newest(where(live(b), r -> i(r, "rec_down") == 0), "updated_time"),
                p.get("last_updated_time"), "updated_time"));
        route("forum/follow", true, (b, p, uid) -> p.containsKey("last_id")
                ? postList(b, uid, newest(followFeed(b, uid), "pid"), p.get("last_id"), "pid")
                : postList(b, uid, newest(followFeed(b, uid), "created_time"), p.get("last_updated_time"), "created_time"));
        route("circle/followData", true, (b, p, uid) -> {
            JsonObject d = new JsonObject();
            d.addProperty("user_count", where(b.table("follows"), r -> i(r, "uid") == uid).size());
            d.addProperty("circle_count", followedCircles(b, uid).size());
            return ok(d);
        });
        // A user's posts, paged by the pid of the last one shown (the account area's profile).
        route("forum/user", true, (b, p, uid) -> postList(b, uid, where(live(b), r -> i(r, "uid") == num(p, "p_uid")), p.get("last_id"), "pid"));
        // The session user's posts of a type (1 review, 2 exposure), paged by the updated_time of the last one shown.
        route("forum/my", true, (b, p, uid) -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : Backend.where(b.table("posts"), "uid", String.valueOf(uid))) {
                if (post.get("type").getAsString().equals(p.getOrDefault("type", ""))) posts.add(post(b, post, uid));
            }
            JsonObject data = new JsonObject();
            data.add("post_list", pageAfter(posts, p.get("last_updated_time"), "updated_time"));
            return ok(data);
        });
        route("forum/circle", true, (b, p, uid) -> {
            int cid = p.containsKey("circle_id") ? num(p, "circle_id") : myCircle(b, uid);
            List<JsonObject> rows = newest(where(live(b), r -> i(r, "circle_id") == cid), "updated_time");
            rows.sort(Comparator.comparingInt(r -> -i(r, "is_top")));
            return postList(b, uid, rows, p.get("last_updated_time"), "updated_time");
        });

        // circles: the user's own circle, a circle's page, follows, search and applications
        route("circle/mateDetail", true, (b, p, uid) -> {
            JsonObject me = b.userRow(uid), c = circleRow(b, i(me, "circle_id")), d = new JsonObject();
            if (c == null) {
                JsonObject guess = find(b.table("circles"), "name", s(me, "company"));
                d.add("circle_info", circle(b, guess != null ? guess : first(b.table("circles"))));
                return envelope(1100, "您还没有加入厂圈", d);
            }
            return ok(circleDetail(b, c, d));
        });
        route("circle/detail", true, (b, p, uid) -> {
            // Without circle_id (the old forum page) it is the user's own circle, and circles of the
            // user's city are offered as circle_rec.
            JsonObject c = circleRow(b, p.containsKey("circle_id") ? num(p, "circle_id") : myCircle(b, uid)), d = new JsonObject();
            JsonArray recs = new JsonArray();
            for (JsonObject r : where(b.table("circles"), r -> s(r, "city_code").equals(s(b.userRow(uid), "city_code")))) {
                JsonObject rec = new JsonObject();
                rec.add("name", r.get("name"));
                rec.add("img", r.get("cover_image"));
                recs.add(rec);
            }
            d.add("circle_rec", recs);
            if (c == null && !p.containsKey("circle_id")) {
                d.add("circle_info", new JsonObject());
                d.add("topic_list", new JsonArray());
                return ok(d);
            }
            if (c == null) return envelope(1001, "厂圈不存在", null);
            circleDetail(b, c, d);
            d.addProperty("is_follow", b.related("circle_follows", uid, "circle_id", s(c, "cid")) == null ? 0 : 1);
            for (String k : new String[]{"jober_count", "weixin_group", "company_open"}) d.add(k, c.get(k));
            return ok(d);
        });
        route("circle/mateJoin", true, (b, p, uid) -> {
            JsonObject c = circleRow(b, num(p, "circle_id"));
            if (c == null) return envelope(1001, "厂圈不存在", null);
            b.userRow(uid).addProperty("circle_id", i(c, "cid"));
            return ok(new JsonObject());
        });
        route("circle/mateQuitCheck", true, (b, p, uid) -> {
            JsonObject c = circleRow(b, myCircle(b, uid));
            if (c == null) return envelope(1001, "您还没有加入厂圈", null);
            JsonObject d = new JsonObject();
            d.addProperty("content", "退出后将不再是" + s(c, "name") + "圈的工友，确定退出吗？");
            return ok(d);
        });
        route("circle/mateQuit", true, (b, p, uid) -> {
            b.userRow(uid).addProperty("circle_id", 0);
            return ok(new JsonObject());
        });
        route("circle/update", true, (b, p, uid) -> {
            JsonObject c = circleRow(b, num(p, "circle_id"));
            if (c == null) return envelope(1001, "厂圈不存在", null);
            b.userRow(uid).addProperty("circle_id", i(c, "cid"));
            JsonObject d = new JsonObject();
            d.add("user_info", b.userRow(uid));
            return ok(d);
        });
        route("spreader/share", true, (b, p, uid) -> {
            JsonObject c = circleRow(b, p.containsKey("circle_id") ? num(p, "circle_id") : myCircle(b, uid));
            if (c == null) return envelope(1001, "您还没有加入厂圈", null);
            JsonObject d = new JsonObject();
            d.add("share_info", share("邀请你加入" + s(c, "name") + "圈", s(c, "description"), s(c, "cover_image"),
                    "https://www.app.example/circle/" + s(c, "cid") + "?spreader_uid=" + uid));
            return ok(d);
        });
        route("circle/follow", true, (b, p, uid) -> followCircle(b, p, uid, true));
        route("circle/followDelete", true, (b, p, uid) -> followCircle(b, p, uid, false));
        route("circle/followList", true, (b, p, uid) -> circles("circle_list", b, followedCircles(b, uid)));
        route("circle/searchInit", true, (b, p, uid) -> {
            JsonObject d = circlesInto(new JsonObject(), "mate_list", b, where(b.table("circles"), c -> s(c, "city_code").equals(s(b.userRow(uid), "city_code"))));
            return ok(circlesInto(d, "follow_list", b, followedCircles(b, uid)));
        });
        route("circle/search", true, (b, p, uid) -> circles("circle_list", b, where(b.table("circles"), c -> s(c, "name").contains(p.getOrDefault("keyword", "")))));
        route("circle/apply", true, create("circle_applies", "id"));
        route("circle/managerApply", true, (b, p, uid) -> {
            JsonObject c = circleRow(b, myCircle(b, uid));
            if (c == null) return envelope(1001, "请先加入厂圈", null);
            JsonObject d = new JsonObject();
            d.addProperty("img_url", s(c, "manager_apply_img"));
            return ok(d);
        });
        route("forum/homeCategory", true, (b, p, uid) -> {
            JsonObject d = new JsonObject();
            d.add("category_list", array(b.table("forum_categories")));
            d.addProperty("group_count", b.table("circles").size());
            return ok(d);
        });

        // topics: circle topics and the square's topics by category
        route("topic/info", true, (b, p, uid) -> {
            JsonObject t = find(b.table("topics"), "tid", p.get("topic_id"));
            if (t == null) return envelope(1001, "话题不存在", null);
            JsonObject d = new JsonObject();
            d.add("topic_info", topic(b, t));
            // 查看更多 (the topic's square page) is offered when the topic has posts outside the user's circle.
            d.addProperty("topic_show", where(live(b), r -> i(r, "topic_id") == i(t, "tid") && i(r, "circle_id") != myCircle(b, uid)).isEmpty() ? 0 : 1);
            return ok(d);
        });
        route("topic/post", true, (b, p, uid) -> postList(b, uid, newest(where(live(b), r -> i(r, "topic_id") == num(p, "topic_id")
                && (num(p, "circle_id") == 0 || i(r, "circle_id") == num(p, "circle_id"))), "updated_time"), p.get("last_updated_time"), "updated_time"));
        route("topic/circleList", true, (b, p, uid) -> {
            JsonObject d = new JsonObject();
            d.add("topic_list", topics(b, where(b.table("topics"), t -> i(t, "circle") == 1)));
            return ok(d);
        });
        route("forum/topicList", true, (b, p, uid) -> {
            int cate = num(p, "cate_id");
            JsonObject d = new JsonObject();
            d.add("topic_list", topics(b, where(b.table("topics"), t -> i(t, "circle") == 0 && (cate == 0 ? i(t, "is_hot") == 1 : i(t, "cate_id") == cate))));
            return ok(d);
        });
        route("forum/topic", true, (b, p, uid) -> {
            JsonObject t = find(b.table("topics"), "tid", p.get("topic_id"));
            if (t == null) return envelope(1001, "话题不存在", null);
            JsonObject d = postData(b, uid, newest(where(live(b), r -> i(r, "topic_id") == i(t, "tid")), "updated_time"), p.get("last_updated_time"), "updated_time");
            d.add("topic_info", topic(b, t));
            return ok(d);
        });
        route("forum/category", true, (b, p, uid) -> postList(b, uid, newest(where(live(b), r -> num(p, "cate_id") == 0
                || i(find(b.table("topics"), "tid", s(r, "topic_id")), "cate_id") == num(p, "cate_id")), "updated_time"), p.get("last_updated_time"), "updated_time"));

        // posts: a post's page, its likes and replies, the author's and manager's actions, publishing
        route("forumPost/info", true, (b, p, uid) -> {
            JsonObject row = find(b.table("posts"), "pid", p.get("pid")), d = new JsonObject();
            if (row == null) return envelope(1001, "帖子不存在", null);
            String pid = s(row, "pid");
            d.add("post_info", post(b, row, uid));
            d.add("reply_list", replies(b, uid, floor(b, row, 0), null));
            JsonArray likes = new JsonArray();
            for (JsonElement l : pageAfter(newest(where(b.table("likes"), l -> s(l, "pid").equals(pid)), "lid"), null, null)) {
                likes.add(like(b, l.getAsJsonObject(), uid));
            }
            d.add("like_list", likes);
            d.add("share", share(s(row, "title").isEmpty() ? "工友圈的帖子" : s(row, "title"), s(row, "content"), "", "https://www.app.example/forum/post/" + pid));
            d.addProperty("is_follow", b.related("follows", uid, "f_uid", s(row, "uid")) == null ? 0 : 1);
            d.add("manage_level", manage(b, row, uid));
            d.addProperty("is_collect", b.related("collects", uid, "node_id", pid, "type", "0") == null ? 0 : 1);
            JsonObject t = find(b.table("topics"), "tid", s(row, "topic_id"));
            if (t != null) d.add("topic_info", topic(b, t));
            return ok(d);
        });
        route("forumPost/replyList", true, (b, p, uid) -> {
            JsonObject row = find(b.table("posts"), "pid", p.get("pid")), d = new JsonObject();
            if (row == null) return envelope(1001, "帖子不存在", null);
            d.add("reply_list", replies(b, uid, floor(b, row, 0), p.get("last_id")));
            return ok(d);
        });
        route("forumPost/like", true, like("pid", "posts", true));
        route("forumPost/unLike", true, like("pid", "posts", false));
        route("forumPost/likeList", true, (b, p, uid) -> {
            List<JsonObject> rows = num(p, "pid") > 0 ? where(b.table("likes"), l -> i(l, "pid") == num(p, "pid"))
                    : where(b.table("likes"), l -> i(l, "pid") > 0 && i(find(b.table("posts"), "pid", s(l, "pid")), "uid") == num(p, "p_uid"));
            JsonArray list = new JsonArray();
            for (JsonElement l : pageAfter(newest(rows, "lid"), p.get("last_id"), "lid")) list.add(like(b, l.getAsJsonObject(), uid));
            JsonObject d = new JsonObject();
            d.add("like_list", list);
            return ok(d);
        });
        route("forumPost/delete", true, manage("delete", row -> row.addProperty("is_delete", 1)));
        route("forumPost/recDown", true, manage("down", row -> row.addProperty("rec_down", 1)));
        route("circle/postTop", true, manage("top", row -> row.addProperty("is_top", 1 - i(row, "is_top"))));
        route("forumPost/create", true, (b, p, uid) -> {
            if (p.getOrDefault("content", "").isEmpty()) return envelope(1001, "请填写内容", null);
            List<JsonObject> rows = b.table("posts");
            JsonObject row = record(p);
            for (String k : new String[]{"type", "circle_id", "company_id"}) row.addProperty(k, num(p, k));
            row.addProperty("pid", nextId(rows, "pid"));
            row.addProperty("uid", uid);
            row.addProperty("topic_id", num(p, "circle_topic_id"));
            row.addProperty("circle_topic_type", num(p, "circle_id") > 0 ? 0 : 1);
            row.addProperty("created_time", now());
            row.addProperty("updated_time", now());
            row.addProperty("is_top", 0);
            row.addProperty("is_delete", 0);
            JsonArray files = new JsonArray();
            for (String image : p.getOrDefault("images", "").split(",")) {
                if (!image.isEmpty()) files.add(file(1, image, "", 0));
            }
            if (p.containsKey("video_url")) files.add(file(2, p.get("video_url"), p.get("video_img_url"), num(p, "video_duration")));
            row.add("file_list", files);
            for (String k : new String[]{"circle_topic_id", "images", "video_url", "video_img_url", "video_duration"}) row.remove(k);
            rows.add(row);
            JsonObject d = new JsonObject();
            d.add("pid", row.get("pid"));
            return envelope(1000, "发布成功", d);
        });

        // replies: a floor (rid_floor 0) and the replies nested under it
        route("forumReply/create", true, (b, p, uid) -> {
            JsonObject post = find(b.table("posts"), "pid", p.get("pid"));
            if (post == null || i(post, "is_delete") == 1) return envelope(1001, "帖子不存在", null);
            if (p.getOrDefault("content", "").isEmpty()) return envelope(1001, "回复内容不能为空", null);
            if (i(post, "circle_id") > 0 && myCircle(b, uid) == 0) return envelope(1010, "加入厂圈并完成员工认证后才能回复厂圈帖子", null);
            List<JsonObject> rows = b.table("replies");
            JsonObject row = record(p);
            for (String k : new String[]{"pid", "to_rid", "to_uid", "rid_floor"}) row.addProperty(k, num(p, k));
            row.addProperty("rid", nextId(rows, "rid"));
            row.addProperty("uid", uid);
            row.addProperty("to_nickname", s(b.userRow(num(p, "to_uid")), "nickname"));
            row.addProperty("image_name", p.getOrDefault("image_name", ""));
            row.addProperty("created_time", now());
            row.addProperty("is_delete", 0);
            rows.add(row);
            JsonObject d = new JsonObject();
            d.add("reply_info", reply(b, row, uid));
            d.addProperty("reply_num", post(b, post, uid).get("reply_num").getAsInt());
            return ok(d);
        });
        route("forumReply/like", true, like("rid", "replies", true));
        route("forumReply/unLike", true, like("rid", "replies", false));
        route("forumReply/delete", true, (b, p, uid) -> {
            JsonObject row = find(b.table("replies"), "rid", p.get("rid"));
            if (row == null) return envelope(1001, "回复不存在", null);
            if (i(row, "uid") != uid && i(find(b.table("posts"), "pid", s(row, "pid")), "uid") != uid) return envelope(1001, "没有权限删除此回复", null);
            row.addProperty("is_delete", 1);
            return ok(new JsonObject());
        });
        route("forumReply/info", true, (b, p, uid) -> {
            JsonObject row = find(b.table("replies"), "rid", p.get("rid")), d = new JsonObject();
            if (row == null) return envelope(1001, "回复不存在", null);
            JsonObject post = find(b.table("posts"), "pid", s(row, "pid"));
            d.add("post_info", post(b, post, uid));
            d.add("reply_info", reply(b, row, uid));
            d.add("reply_list", replies(b, uid, floor(b, post, i(row, "rid")), null));
            return ok(d);
        });
        route("forumReply/list", true, (b, p, uid) -> {
            JsonObject row = find(b.table("replies"), "rid", p.get("rid")), d = new JsonObject();
            if (row == null) return envelope(1001, "回复不存在", null);
            d.add("list", replies(b, uid, floor(b, find(b.table("posts"), "pid", s(row, "pid")), i(row, "rid")), p.get("last_id")));
            return ok(d);
        });
    }

    // Helpers of this area.

    static int i(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? 0 : v.getAsInt();
    }

    static String s(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static int num(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static List<JsonObject> where(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (keep.test(row)) out.add(row);
        }
        return out;
    }


    static List<JsonObject> live(Backend b) {
        return where(b.table("posts"), r -> i(r, "is_delete") == 0);
    }

    static int myCircle(Backend b, Integer uid) {
        return i(b.userRow(uid), "circle_id");
    }

    static JsonObject circleRow(Backend b, int cid) {
        return cid <= 0 ? null : find(b.table("circles"), "cid", String.valueOf(cid));
    }

    /** Adds (on) or removes the session user's follow of the circle the request names. */
    static JsonObject followCircle(Backend b, Map<String, String> p, Integer uid, boolean on) {
        JsonObject c = circleRow(b, num(p, "circle_id"));
        if (c == null) return envelope(1001, "厂圈不存在", null);
        JsonObject row = b.related("circle_follows", uid, "circle_id", s(c, "cid"));
        if (on && row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("circle_id", i(c, "cid"));
            b.table("circle_follows").add(row);
        } else if (!on && row != null) {
            b.table("circle_follows").remove(row);
        }
        return ok(new JsonObject());
    }

    static List<JsonObject> followedCircles(Backend b, Integer uid) {
        return where(b.table("circles"), c -> b.related("circle_follows", uid, "circle_id", s(c, "cid")) != null);
    }

    /** Others' posts by the users that uid follows or in the circles uid follows. */
    static List<JsonObject> followFeed(Backend b, Integer uid) {
        return where(live(b), r -> i(r, "uid") != uid && (b.related("follows", uid, "f_uid", s(r, "uid")) != null
                || b.related("circle_follows", uid, "circle_id", s(r, "circle_id")) != null));
    }

    /** One page of posts after the one whose field equals the cursor, as post_list. */
    static JsonObject postList(Backend b, Integer uid, List<JsonObject> rows, String cursor, String field) {
        return ok(postData(b, uid, rows, cursor, field));
    }

    static JsonObject postData(Backend b, Integer uid, List<JsonObject> rows, String cursor, String field) {
        JsonArray list = new JsonArray();
        for (JsonElement row : pageAfter(rows, cursor, field)) list.add(post(b, row.getAsJsonObject(), uid));
        JsonObject d = new JsonObject();
        d.add("post_list", list);
        return d;
    }

    /** A user as author_info: relation 1 when uid follows them, 2 when they share uid's circle. */
    static JsonObject author(Backend b, int authorUid, Integer uid) {
        JsonObject user = b.userRow(authorUid), out = user == null ? new JsonObject() : user.deepCopy();
        int mine = myCircle(b, uid);
        out.addProperty("relation", authorUid == uid ? 0 : b.related("follows", uid, "f_uid", String.valueOf(authorUid)) != null ? 1
                : mine > 0 && i(user, "circle_id") == mine ? 2 : 0);
        return out;
    }

    static JsonObject post(Backend b, JsonObject row, Integer uid) {
        JsonObject out = row.deepCopy();
        int pid = i(row, "pid");
        out.add("author_info", author(b, i(row, "uid"), uid));
        if (!out.has("file_list")) out.add("file_list", new JsonArray());
        JsonObject c = circleRow(b, i(row, "circle_id")), t = find(b.table("topics"), "tid", s(row, "topic_id"));
        if (c != null) out.add("circle_info", circle(b, c));
        if (t != null) {
            out.add("topic_info", topic(b, t));
            out.addProperty("topic_name", s(t, "topic_name"));
        }
        if (i(row, "type") == 1) {
            JsonObject company = find(b.table("companies"), "cid", s(row, "company_id")), info = new JsonObject();
            info.addProperty("cid", i(row, "company_id"));
            info.addProperty("name", s(company, "name"));
            info.addProperty("cover_image", s(company, "cover_image"));
            out.add("company_info", info);
        }
        out.addProperty("like_num", where(b.table("likes"), l -> i(l, "pid") == pid).size());
        out.addProperty("is_like", b.related("likes", uid, "pid", String.valueOf(pid)) == null ? 0 : 1);
        out.addProperty("reply_num", where(b.table("replies"), r -> i(r, "pid") == pid && i(r, "is_delete") == 0).size());
        return out;
    }

    static JsonObject circle(Backend b, JsonObject row) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"cid", "company_id", "name", "description", "cover_image"}) out.add(k, row.get(k));
        out.addProperty("follow_num", where(b.table("circle_follows"), f -> i(f, "circle_id") == i(row, "cid")).size());
        out.addProperty("post_num", where(live(b), r -> i(r, "circle_id") == i(row, "cid")).size());
        return out;
    }

    static JsonObject circles(String key, Backend b, List<JsonObject> rows) {
        return ok(circlesInto(new JsonObject(), key, b, rows));
    }

    static JsonObject circlesInto(JsonObject d, String key, Backend b, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) list.add(circle(b, row));
        d.add(key, list);
        return d;
    }

    /** A circle's page: the circle, its topics (topic_type 0, then 1), pinned items and the spreader row. */
    static JsonObject circleDetail(Backend b, JsonObject c, JsonObject d) {
        d.add("circle_info", circle(b, c));
        d.add("topic_list", topics(b, where(b.table("topics"), t -> i(t, "circle") == 1 && i(t, "topic_type") == 0)));
        d.add("topic_more_list", topics(b, where(b.table("topics"), t -> i(t, "circle") == 1 && i(t, "topic_type") == 1)));
        JsonArray tops = new JsonArray();
        for (JsonObject r : where(live(b), r -> i(r, "circle_id") == i(c, "cid") && i(r, "is_top") == 1)) {
            JsonObject top = new JsonObject();
            top.addProperty("type", 0);
            top.addProperty("title", s(r, "title").isEmpty() ? s(r, "content") : s(r, "title"));
            top.addProperty("content", s(r, "pid"));
            tops.add(top);
        }
        tops.addAll(c.getAsJsonArray("tops"));
        d.add("top_list", tops);
        d.add("spread_info", c.get("spread_info"));
        return d;
    }

    static JsonObject topic(Backend b, JsonObject t) {
        JsonObject out = t.deepCopy();
        out.addProperty("post_num", where(live(b), r -> i(r, "topic_id") == i(t, "tid")).size());
        return out;
    }

    static JsonArray topics(Backend b, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) out.add(topic(b, t));
        return out;
    }

    /** The replies of a post's floor: rid_floor 0 is the post's own floor, else the replies under that reply. */
    static List<JsonObject> floor(Backend b, JsonObject post, int ridFloor) {
        return where(b.table("replies"), r -> i(r, "pid") == i(post, "pid") && i(r, "rid_floor") == ridFloor);
    }

    static JsonArray replies(Backend b, Integer uid, List<JsonObject> rows, String lastId) {
        JsonArray out = new JsonArray();
        for (JsonElement r : pageAfter(rows, lastId, "rid")) out.add(reply(b, r.getAsJsonObject(), uid));
        return out;
    }

    /** A reply with its author, likes and, on a floor, the count and first two of the replies under it. */
    static JsonObject reply(Backend b, JsonObject row, Integer uid) {
        JsonObject out = row.deepCopy();
        String rid = s(row, "rid");
        out.add("author_info", author(b, i(row, "uid"), uid));
        out.addProperty("like_num", where(b.table("likes"), l -> s(l, "rid").equals(rid)).size());
        out.addProperty("is_like", b.related("likes", uid, "rid", rid) == null ? 0 : 1);
        List<JsonObject> under = i(row, "rid_floor") == 0 ? where(b.table("replies"), r -> i(r, "rid_floor") == i(row, "rid")) : new ArrayList<>();
        out.addProperty("reply_num", where(under, r -> i(r, "is_delete") == 0).size());
        JsonArray list = new JsonArray();
        for (int k = 0; k < under.size() && k < 2; k++) list.add(reply(b, under.get(k), uid));
        out.add("reply_list", list);
        return out;
    }

    static JsonObject like(Backend b, JsonObject row, Integer uid) {
        JsonObject out = row.deepCopy();
        out.add("user_info", author(b, i(row, "uid"), uid));
        out.addProperty("post_content", s(find(b.table("posts"), "pid", s(row, "pid")), "content"));
        return out;
    }

    /** Likes (on) or unlikes the post or reply whose id field the request names; answers its like_num. */
    static Backend.Handler like(String field, String table, boolean on) {
        return (b, p, uid) -> {
            JsonObject node = find(b.table(table), field, p.get(field));
            if (node == null) return envelope(1001, "内容不存在", null);
            String id = s(node, field);
            List<JsonObject> likes = b.table("likes");
            JsonObject mine = b.related("likes", uid, field, id);
            if (on && mine == null) {
                JsonObject row = new JsonObject();
                row.addProperty("lid", nextId(likes, "lid"));
                row.add(field, node.get(field));
                row.addProperty("uid", uid);
                row.addProperty("created_time", now());
                likes.add(row);
            } else if (!on && mine != null) {
                likes.remove(mine);
            }
            JsonObject d = new JsonObject();
            d.addProperty("like_num", where(likes, l -> s(l, field).equals(id)).size());
            return ok(d);
        };
    }

    /** What uid may do to a post: its circle's manager pins it, an admin demotes it, its author or an admin deletes it. */
    static JsonObject manage(Backend b, JsonObject post, Integer uid) {
        JsonObject c = circleRow(b, i(post, "circle_id")), out = new JsonObject();
        boolean admin = i(b.userRow(uid), "is_admin") == 1;
        out.addProperty("top", c != null && i(c, "manager_uid") == uid ? 1 : 0);
        out.addProperty("down", admin ? 1 : 0);
        out.addProperty("delete", admin || i(post, "uid") == uid ? 1 : 0);
        return out;
    }

    /** A manager's action on the post the request names, done only with that level of manage(). */
    static Backend.Handler manage(String level, Consumer<JsonObject> action) {
        return (b, p, uid) -> {
            JsonObject row = find(b.table("posts"), "pid", p.get("pid"));
            if (row == null) return envelope(1001, "帖子不存在", null);
            if (i(manage(b, row, uid), level) != 1) return envelope(1001, "没有权限", null);
            action.accept(row);
            return ok(new JsonObject());
        };
    }

    static JsonObject file(int type, String url, String image, int duration) {
        JsonObject out = new JsonObject();
        out.addProperty("file_type", type);
        out.addProperty("file_url", url);
        out.addProperty("video_img_url", image);
        out.addProperty("duration", duration);
        return out;
    }

    /** Backend's share, with the content also as its description. */
    static JsonObject share(String title, String content, String image, String link) {
        JsonObject out = Backend.share(new JsonPrimitive(title), new JsonPrimitive(content), new JsonPrimitive(image), link);
        out.addProperty("description", content);
        return out;
    }
}
