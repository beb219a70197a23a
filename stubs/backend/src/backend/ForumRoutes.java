package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Routes of the forum area of the backend stand-in (see Backend). */
final class ForumRoutes {
    private ForumRoutes() {
    }

    static void register() {
        // A user's posts, paged by the pid of the last one shown (borrowed by the account area's profile).
        route("forum/user", true, (b, p, uid) -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : AccountRoutes.rowsOf(b, "posts", "uid", p.getOrDefault("p_uid", ""))) {
                posts.add(AccountRoutes.post(b, post, uid));
            }
            JsonObject data = new JsonObject();
            data.add("post_list", pageAfter(posts, p.get("last_id"), "pid"));
            return ok(data);
        });
        // A category's posts (cate_id 0: every post), latest update first, paged by the updated_time of the
        // last one shown (borrowed by the agent area's category pager).
        route("forum/category", false, (b, p, uid) -> {
            String cate = p.getOrDefault("cate_id", "0");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : b.table("posts")) {
                if (cate.equals("0") || post.has("cate_id") && post.get("cate_id").getAsString().equals(cate)) posts.add(AccountRoutes.post(b, post, uid));
            }
            posts.sort(Comparator.comparingLong((JsonObject post) -> post.get("updated_time").getAsLong()).reversed());
            JsonObject data = new JsonObject();
            data.add("post_list", pageAfter(posts, p.get("last_updated_time"), "updated_time"));
            return ok(data);
        });
        // forumPost/create, like and unLike as the forum jobs file describes them (company area
        // borrows them for its reviews and complaints)
        route("forumPost/create", true, (b, p, uid) -> {
            List<JsonObject> posts = b.table("posts");
            JsonObject post = record(p);
            for (String key : new String[]{"type", "circle_id", "company_id"}) post.addProperty(key, Integer.valueOf(p.getOrDefault(key, "0")));
            post.addProperty("pid", nextId(posts, "pid"));
            post.addProperty("uid", uid);
            post.addProperty("topic_id", Integer.valueOf(p.getOrDefault("circle_topic_id", "0")));
            post.addProperty("circle_topic_type", post.get("circle_id").getAsInt() > 0 ? 0 : 1);
            post.addProperty("created_time", now());
            post.addProperty("updated_time", now());
            post.addProperty("is_top", 0);
            post.addProperty("is_delete", 0);
            JsonArray files = new JsonArray();
            for (String url : p.getOrDefault("images", "").split(",")) {
                if (url.isEmpty()) continue;
                JsonObject file = new JsonObject();
                file.addProperty("file_type", 1);
                file.addProperty("file_url", url);
                file.addProperty("video_img_url", "");
                file.addProperty("duration", 0);
                files.add(file);
            }
            post.add("file_list", files);
            post.remove("images");
            posts.add(post);
            return envelope(1000, "发布成功", new JsonObject());
        });
        route("forumPost/like", true, (b, p, uid) -> like(b, p, uid, true));
        route("forumPost/unLike", true, (b, p, uid) -> like(b, p, uid, false));
    }

    /**
     * Sets or clears the session user's like of the post; like_num counts the post's likes and is
     * kept on the post too (the profile's post lists show it as stored).
     */
    private static JsonObject like(Backend b, Map<String, String> p, Integer uid, boolean on) {
        JsonObject post = find(b.table("posts"), "pid", p.get("pid"));
        if (post == null) return envelope(1001, "帖子不存在", null);
        List<JsonObject> likes = b.table("likes");
        JsonObject mine = b.related("likes", uid, "pid", p.get("pid"));
        if (on && mine == null) {
            JsonObject like = new JsonObject();
            like.addProperty("lid", nextId(likes, "lid"));
            like.add("pid", post.get("pid"));
            like.addProperty("uid", uid);
            like.addProperty("created_time", now());
            likes.add(like);
        } else if (!on) {
            likes.remove(mine);
        }
        int count = 0;
        for (JsonObject like : likes) {
            if (like.has("pid") && like.get("pid").getAsString().equals(p.get("pid"))) count++;
        }
        post.addProperty("like_num", count);
        JsonObject data = new JsonObject();
        data.addProperty("like_num", count);
        return ok(data);
    }
}
