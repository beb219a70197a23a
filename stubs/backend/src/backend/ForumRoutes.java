package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** Routes of the forum area of the backend stand-in (see Backend). */
final class ForumRoutes {
    private ForumRoutes() {
    }

    static void register() {
        // forumPost/create, like and unLike as the forum jobs file describes them (company area
        // borrows them for its reviews and complaints)
        route("forumPost/create", true, (b, p, uid) -> {
            List<JsonObject> posts = b.table("posts");
            JsonObject post = record(p);
            post.addProperty("pid", nextId(posts, "pid"));
            post.addProperty("uid", uid);
            for (String zero : new String[]{"like_num", "reply_num", "is_like", "is_top", "is_delete", "topic_id", "circle_id", "circle_topic_type"}) {
                if (!post.has(zero)) post.addProperty(zero, 0);
            }
            post.addProperty("topic_name", "");
            post.addProperty("created_time", now());
            post.addProperty("updated_time", now());
            JsonObject user = b.userRow(uid), author = new JsonObject();
            for (String key : new String[]{"nickname", "company", "avatar_url", "user_type"}) author.add(key, user.get(key));
            author.addProperty("relation", 0);
            post.add("author_info", author);
            JsonArray files = new JsonArray();
            for (String url : p.getOrDefault("images", "").split(",")) {
                if (url.isEmpty()) continue;
                JsonObject file = new JsonObject();
                file.addProperty("file_type", 1);
                file.addProperty("file_url", url);
                file.addProperty("video_img_url", "");
                file.addProperty("duration", "");
                files.add(file);
            }
            post.add("file_list", files);
            JsonObject company = find(b.table("companies"), "cid", p.getOrDefault("company_id", ""));
            if (company != null) {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"cid", "name", "cover_image"}) info.add(key, company.get(key));
                post.add("company_info", info);
            }
            posts.add(post);
            return envelope(1000, "发布成功", new JsonObject());
        });
        route("forumPost/like", true, (b, p, uid) -> like(b, p, uid, true));
        route("forumPost/unLike", true, (b, p, uid) -> like(b, p, uid, false));
    }

    /** Sets or clears the session user's like of the post; like_num follows. */
    private static JsonObject like(Backend b, Map<String, String> p, Integer uid, boolean on) {
        JsonObject post = find(b.table("posts"), "pid", p.get("pid"));
        if (post == null) return envelope(1001, "帖子不存在", null);
        List<JsonObject> likes = b.table("likes");
        JsonObject mine = b.related("likes", uid, "pid", p.get("pid"));
        if (on && mine == null) {
            JsonObject like = new JsonObject();
            like.addProperty("lid", nextId(likes, "lid"));
            like.addProperty("pid", post.get("pid").getAsInt());
            like.addProperty("uid", uid);
            like.addProperty("created_time", now());
            likes.add(like);
            post.addProperty("like_num", post.get("like_num").getAsInt() + 1);
        } else if (!on && mine != null) {
            likes.remove(mine);
            post.addProperty("like_num", post.get("like_num").getAsInt() - 1);
        }
        JsonObject data = new JsonObject();
        data.add("like_num", post.get("like_num"));
        return ok(data);
    }
}
