package backend;

import static backend.Backend.*;

import com.google.gson.JsonObject;

/** Routes of the spreader-task-training area of the backend stand-in (see Backend). */
final class SpreaderTaskTrainingRoutes {
    private SpreaderTaskTrainingRoutes() {
    }

    static void register() {
        // Consult requests (type, node_id): the form is prefilled from the user's last one, else from the user.
        route("consult/info", true, (b, p, uid) -> {
            JsonObject last = null;
            for (JsonObject row : b.table("consults")) if (row.get("uid").getAsInt() == uid) last = row;
            JsonObject user = b.userRow(uid), data = new JsonObject();
            data.addProperty("name", last == null ? user.get("nickname").getAsString() : last.get("name").getAsString());
            data.addProperty("weixin", last == null ? "" : last.get("weixin").getAsString());
            data.addProperty("telphone", last == null ? user.get("telphone").getAsString() : last.get("telphone").getAsString());
            return ok(data);
        });
        route("consult/create", true, create("consults", "id"));
        route("spreader/bannerList", true, list("spreader_banners", "banner_list", "last_id", null));
    }
}
