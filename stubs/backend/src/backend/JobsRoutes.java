package backend;

import static backend.Backend.*;

import com.google.gson.JsonObject;

/** Routes of the jobs area of the backend stand-in (see Backend). */
final class JobsRoutes {
    private JobsRoutes() {
    }

    static void register() {
        // The workplace assistant of the session user's city (the first one otherwise): its QR and pictures,
        // flat for the dialogs and as asisst_info for JobAsisstActivity.
        route("job/agent", false, (b, params, uid) -> {
            JsonObject user = b.userRow(uid);
            JsonObject row = user == null ? null : find(b.table("job_assist"), "city_code", user.get("city_code").getAsString());
            if (row == null) row = first(b.table("job_assist"));
            if (row == null) return envelope(1001, "暂无助理", null);
            JsonObject data = new JsonObject();
            data.add("weixin_url", row.get("weixin_url"));
            data.add("img_list", row.get("img_list"));
            data.add("asisst_info", row);
            return ok(data);
        });
        route("job/agentClick", Op.LOG, "agent_clicks", null, false);
    }
}
