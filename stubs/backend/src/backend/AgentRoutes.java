package backend;

import static backend.Backend.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the agent area of the backend stand-in (see Backend): a user's agent (agent_links ->
 * agents) with its scores and complaints.
 */
final class AgentRoutes {
    private AgentRoutes() {
    }

    static void register() {
        route("agent/page", true, (b, p, uid) -> {
            JsonObject agent = agentOf(b, uid);
            if (agent == null) return envelope(1001, "您还没有经纪人", null);
            List<JsonObject> scores = scoresOf(b, agent);
            JsonObject data = new JsonObject();
            data.add("info", agent);
            data.add("meiti_info", agent);
            for (String k : new String[]{"job_type", "intro1", "intro2", "intro3", "intro4", "weixin_url"}) data.add(k, agent.get(k));
            data.addProperty("can_change", link(b, uid).get("can_change").getAsInt());
            data.addProperty("score_count", scores.size());
            data.add("score_list", pageAfter(scores.subList(0, Math.min(3, scores.size())), null, null));
            return ok(data);
        });
        // The WeWork contact service makes a contact QR for the user and agent; agent/wxQrCode hands back the last one.
        route("/weworkapi/api/program/ContactMe.php", false, (b, p, uid) -> {
            JsonObject row = record(p);
            row.addProperty("uid", p.get("uid"));
            row.addProperty("weixin_url", "https://static.imagecdn.example/qr/contact_" + p.get("agent_uid") + "_" + p.get("uid") + ".png");
            b.table("agent_contacts").add(row);
            return ok(new JsonObject());
        });
        route("agent/wxQrCode", true, (b, p, uid) -> {
            JsonObject contact = null;
            for (JsonObject row : b.table("agent_contacts")) if (row.get("uid").getAsString().equals(String.valueOf(uid))) contact = row;
            JsonObject data = new JsonObject();
            data.addProperty("weixin_url", contact == null ? "" : contact.get("weixin_url").getAsString());
            return ok(data);
        });
        route("agent/complain", true, (b, p, uid) -> {
            JsonObject agent = agentOf(b, uid);
            if (agent == null) return envelope(1001, "您还没有经纪人", null);
            p.put("agent_uid", agent.get("uid").getAsString());
            return create("agent_complaints", "id").answer(b, p, uid);
        });
        route("agent/change", true, (b, p, uid) -> {
            JsonObject agent = find(b.table("agents"), "identifier", p.get("identifier"));
            JsonObject link = link(b, uid);
            if (agent == null) return envelope(1001, "经纪人工号不存在", null);
            if (link.get("can_change").getAsInt() != 1) return envelope(1001, "只支持自主更换一次", null);
            link.add("agent_uid", agent.get("uid"));
            link.addProperty("can_change", 0);
            return ok(new JsonObject());
        });
        route("agent/score", true, (b, p, uid) -> {
            JsonObject agent = agentOf(b, uid);
            JsonObject data = new JsonObject();
            data.add("score_list", pageAfter(agent == null ? new ArrayList<>() : scoresOf(b, agent), p.get("last_id"), "sid"));
            return ok(data);
        });
        route("agent/scoreCreate", true, (b, p, uid) -> {
            JsonObject agent = agentOf(b, uid);
            if (agent == null) return envelope(1001, "您还没有经纪人", null);
            String tel = b.userRow(uid).get("telphone").getAsString();
            p.put("agent_uid", agent.get("uid").getAsString());
            p.put("phone", tel.substring(0, 3) + "****" + tel.substring(7));
            p.put("score_intro", p.get("score") + "分");
            return create("agent_scores", "sid").answer(b, p, uid);
        });
    }

    /** The user's agent link {uid, agent_uid, can_change}, made with no agent on first use. */
    static JsonObject link(Backend b, Integer uid) {
        JsonObject link = find(b.table("agent_links"), "uid", String.valueOf(uid));
        if (link == null) {
            link = new JsonObject();
            link.addProperty("uid", uid);
            link.addProperty("agent_uid", 0);
            link.addProperty("can_change", 1);
            b.table("agent_links").add(link);
        }
        return link;
    }

    /** The session user's agent, or null. */
    static JsonObject agentOf(Backend b, Integer uid) {
        return find(b.table("agents"), "uid", link(b, uid).get("agent_uid").getAsString());
    }

    /** The agent's scores, newest first. */
    static List<JsonObject> scoresOf(Backend b, JsonObject agent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : b.table("agent_scores")) {
            if (row.get("agent_uid").getAsString().equals(agent.get("uid").getAsString())) out.add(0, row);
        }
        return out;
    }
}
