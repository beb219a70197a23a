package backend;

import static backend.Backend.envelope;
import static backend.Backend.find;
import static backend.Backend.nextId;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.pageAfter;
import static backend.Backend.route;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
        route("forumPost/like", true, (b, p, uid) -> like(b, p.get("pid"), uid, true));
        route("forumPost/unLike", true, (b, p, uid) -> like(b, p.get("pid"), uid, false));
    }

    /** Adds (on) or removes the session user's like of a post and answers the post's like_num. */
    private static JsonObject like(Backend b, String pid, Integer uid, boolean on) {
        JsonObject post = find(b.table("posts"), "pid", pid);
        if (post == null) return envelope(1001, "帖子不存在", null);
        List<JsonObject> likes = b.table("likes");
        JsonObject like = b.related("likes", uid, "pid", pid);
        if (on && like == null) {
            like = new JsonObject();
            like.addProperty("lid", nextId(likes, "lid"));
            like.addProperty("pid", post.get("pid").getAsInt());
            like.addProperty("uid", uid);
            like.addProperty("created_time", now());
            like.add("post_content", post.get("content"));
            JsonObject user = new JsonObject();
            user.add("avatar_url", b.userRow(uid).get("avatar_url"));
            user.add("nickname", b.userRow(uid).get("nickname"));
            like.add("user_info", user);
            likes.add(like);
            post.addProperty("like_num", post.get("like_num").getAsInt() + 1);
        } else if (!on && like != null) {
            likes.remove(like);
            post.addProperty("like_num", post.get("like_num").getAsInt() - 1);
        }
        JsonObject data = new JsonObject();
        data.add("like_num", post.get("like_num"));
        return ok(data);
    }
}
