/*
 * Registers the request handlers of the agent, business and franchise screens; each handler takes
 * the backend, the request params and the session uid, and answers with ok(data) or with
 * envelope(1001, message, null) on an error. The handlers read and change rows of the backend's
 * tables through find, mine and related, and page their lists with pageAfter. link creates a
 * user's agent_links row with agent_uid 0 and can_change 1 on first use; agentOf, agent/page and
 * agent/change all go through that row, and agent/change sets can_change to 0, so the user can
 * pick an agent only once. agent/complain, agent/scoreCreate and joining/consultCreate put derived
 * values into the params map before calling create. withdrawCheck and withdrawCreate are handler
 * factories that the agent and business sections each build over their own bill and withdrawal
 * tables.
 */
package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the agent area of the backend stand-in (see Backend): a user's agent (agent_links ->
 * agents) with its scores and complaints; the agent's back office (agent_stats, bills, spreaders,
 * task persons, moments, banners, CRM users, vlogs); business items, products and income; the
 * develop square (develop_circles); franchise projects (joinings) with follows and consults.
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

        // The agent's back office: the session user must be an agent.
        route("agent/index", true, agentOnly((b, p, uid) -> {
            JsonObject info = find(b.table("agent_stats"), "uid", String.valueOf(uid)).deepCopy();
            info.addProperty("income_total", money(sum(b.table("agent_bills"), uid, false)));
            info.addProperty("income_withdraw", money(sum(b.table("agent_bills"), uid, true)));
            info.addProperty("count_reg", mine(b.table("agent_links"), "agent_uid", uid).size());
            info.addProperty("count_spreader", mine(b.table("agent_spreaders"), "uid", uid).size());
            info.addProperty("count_task_person", mine(b.table("agent_task_persons"), "uid", uid).size());
            JsonObject data = new JsonObject();
            data.add("info", info);
            data.add("feed_list", pageAfter(mine(b.table("agent_feeds"), "uid", uid), null, null));
            data.add("comment_list", pageAfter(mine(b.table("agent_comments"), "uid", uid), null, null));
            return ok(data);
        }));
        route("agent/shareLimit", true, agentOnly(grant("agent_spreaders", "该手机号已有推广权限")));
        route("agent/taskOpen", true, agentOnly(grant("agent_task_persons", "该手机号已开通轻任务")));
        route("agent/withdrawCheck", true, agentOnly(withdrawCheck("agent_bills", "agent_withdraws")));
        route("agent/withdrawCreate", true, agentOnly(withdrawCreate("agent_bills", "agent_withdraws")));
        route("agent/momentList", true, list("agent_moments", "moment_list", "last_id", null));
        route("agent/momentDetail", true, (b, p, uid) -> {
            JsonObject moment = find(b.table("agent_moments"), "mid", p.get("mid"));
            if (moment == null) return envelope(1001, "内容不存在", null);
            JsonObject data = new JsonObject();
            data.add("moment", moment);
            data.add("pic_list", pageAfter(mine(b.table("agent_moment_pics"), "mid", moment.get("mid").getAsInt()), null, null));
            return ok(data);
        });
        // Promotion material: the app link carries the agent's job number (a spreader's: the uid).
        route("agent/material", true, agentOnly((b, p, uid) -> {
            JsonObject agent = find(b.table("agents"), "uid", String.valueOf(uid));
            return material("https://www.app.example/download/agent/" + agent.get("identifier").getAsString(), agent);
        }));
        route("spreader/material", true, (b, p, uid) -> material("https://www.app.example/download/spreader/" + uid, agentOf(b, uid)));
        route("agent/bannerList", true, list("agent_banners", "banner_list", "last_id", null));
        route("crm/index", true, agentOnly((b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("user_list", pageAfter(filter(mine(b.table("agent_crm"), "agent_uid", uid), p), p.get("last_id"), "uid"));
            return ok(data);
        }));
        route("agent/apply", Op.CONFIG, "agent_recruit", null, false);
        route("agent/vlogList", true, list("agent_vlogs", "vlog_list", "last_id", null));

        // Business items by type, their products, the user's opened items and income.
        route("business/index", false, (b, p, uid) -> {
            JsonArray types = new JsonArray();
            for (JsonObject type : b.table("business_types")) {
                JsonObject row = type.deepCopy();
                row.add("business_list", pageAfter(mine(b.table("businesses"), "tid", type.get("tid").getAsInt()), null, null));
                types.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("business_list", types);
            return ok(data);
        });
        route("business/detail", false, (b, p, uid) -> {
            JsonObject item = find(b.table("businesses"), "bid", p.get("bid"));
            if (item == null) return envelope(1001, "项目不存在", null);
            JsonObject data = new JsonObject();
            data.add("business_info", item);
            data.add("share", share(item.get("title"), item.get("short_desc"), item.get("cover_image"), "https://www.app.example/business/" + p.get("bid")));
            data.add("btn_text", item.get("btn_text"));
            data.add("btn_click", item.get("btn_click"));
            data.add("detail_list", pageAfter(mine(b.table("business_details"), "bid", item.get("bid").getAsInt()), null, null));
            return ok(data);
        });
        route("business/income", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.addProperty("income_total", money(sum(b.table("business_bills"), uid, false)));
            data.addProperty("income_withdraw", money(sum(b.table("business_bills"), uid, true)));
            return ok(data);
        });
        route("business/JoinMy", true, (b, p, uid) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject join : mine(b.table("business_joins"), "uid", uid)) {
                JsonObject row = find(b.table("businesses"), "bid", join.get("bid").getAsString()).deepCopy();
                for (Map.Entry<String, JsonElement> e : join.entrySet()) row.add(e.getKey(), e.getValue());
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("business_list", rows);
            return ok(data);
        });
        route("business/product", true, list("business_products", "product_list", "last_id", "pid"));
        route("business/productMaterial", true, (b, p, uid) -> {
            JsonObject product = find(b.table("business_products"), "pid", p.get("pid"));
            if (product == null) return envelope(1001, "产品不存在", null);
            JsonObject data = new JsonObject();
            data.add("pic_list", pageAfter(mine(b.table("business_product_pics"), "pid", product.get("pid").getAsInt()), null, null));
            data.add("product", product);
            data.addProperty("link_url", "https://www.app.example/product/" + p.get("pid") + "/uid/" + uid);
            return ok(data);
        });
        route("business/withdrawCheck", true, withdrawCheck("business_bills", "business_withdraws"));
        route("business/withdrawCreate", true, withdrawCreate("business_bills", "business_withdraws"));

        // The develop square: community groups of business categories (brand_type 0) and brands (1).
        route("outer/square", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            String[] keys = {"business", "brand"};
            for (int i = 0; i < keys.length; i++) {
                List<JsonObject> group = new ArrayList<>();
                for (JsonObject row : b.table("develop_circles")) {
                    if (row.get("circle_type").getAsInt() == 2 && row.get("brand_type").getAsInt() == i) group.add(row);
                }
                data.add(keys[i] + "_list", pageAfter(group, null, null));
                data.addProperty(keys[i] + "_count", group.size());
            }
            return ok(data);
        });

        // Franchise projects, listed by weight (highest first, the cursor is the last weight); -1 is "all".
        route("joining/index", false, (b, p, uid) -> {
            Map<String, String> form = new HashMap<>(p);
            form.values().removeIf("-1"::equals);
            return joinings(filter(byWeight(b), form), p);
        });
        route("joining/search", false, (b, p, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : byWeight(b)) {
                String kw = p.getOrDefault("keyword", "");
                if (row.get("name").getAsString().contains(kw) || row.get("company_name").getAsString().contains(kw)) rows.add(row);
            }
            return joinings(rows, p);
        });
        route("joining/detail", false, (b, p, uid) -> {
            JsonObject joining = find(b.table("joinings"), "jid", p.get("jid"));
            if (joining == null) return envelope(1001, "项目不存在", null);
            JsonObject data = new JsonObject();
            data.add("joining_info", joining);
            data.add("detail_list", pageAfter(mine(b.table("joining_details"), "jid", joining.get("jid").getAsInt()), null, null));
            data.addProperty("is_follow", b.related("joining_follows", uid, "joining_id", p.get("jid")) == null ? 0 : 1);
            data.add("share", share(joining.get("name"), joining.get("company_name"), joining.get("cover_image"), "https://www.app.example/joining/" + p.get("jid")));
            return ok(data);
        });
        route("joining/follow", true, (b, p, uid) -> {
            if (b.related("joining_follows", uid, "joining_id", p.get("joining_id")) == null) {
                JsonObject row = record(p);
                row.addProperty("follow_id", nextId(b.table("joining_follows"), "follow_id"));
                row.addProperty("uid", uid);
                b.table("joining_follows").add(row);
            }
            return isFollow(1);
        });
        route("joining/unFollow", true, (b, p, uid) -> {
            b.table("joining_follows").remove(b.related("joining_follows", uid, "joining_id", p.get("joining_id")));
            return isFollow(0);
        });
        route("joining/consultInfo", true, (b, p, uid) -> {
            List<JsonObject> mine = mine(b.table("joining_consults"), "uid", uid);
            JsonObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            JsonObject data = new JsonObject();
            data.addProperty("name", last == null ? b.userRow(uid).get("nickname").getAsString() : last.get("name").getAsString());
            data.addProperty("weixin", last == null ? "" : last.get("weixin").getAsString());
            return ok(data);
        });
        route("joining/consultCreate", true, (b, p, uid) -> {
            JsonObject joining = find(b.table("joinings"), "jid", p.get("jid"));
            if (joining == null) return envelope(1001, "项目不存在", null);
            joining.addProperty("consult_num", joining.get("consult_num").getAsInt() + 1);
            p.put("update_time", String.valueOf(now()));
            return create("joining_consults", "id").answer(b, p, uid);
        });
        route("joining/applyCreate", true, (b, p, uid) -> {
            if (find(b.table("joinings"), "jid", p.get("jid")) == null) return envelope(1001, "项目不存在", null);
            create("joining_applies", "id").answer(b, p, uid);
            return envelope(1000, "投诉已提交，我们会尽快核实", new JsonObject());
        });
        // The projects the user consulted, latest consult first, each with its update_time (the cursor).
        route("joining/consultList", true, (b, p, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject consult : mine(b.table("joining_consults"), "uid", uid)) {
                rows.removeIf(r -> r.get("jid").getAsString().equals(consult.get("jid").getAsString()));
                JsonObject row = find(b.table("joinings"), "jid", consult.get("jid").getAsString()).deepCopy();
                row.addProperty("update_time", consult.get("update_time").getAsInt());
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("joining_list", pageAfter(newest(rows, "update_time"), p.get("last_id"), "update_time"));
            return ok(data);
        });
        // The projects a user (p_uid) follows, latest first, each with its follow_id (the cursor).
        route("joining/followList", false, (b, p, uid) ->
                ok("follow_list", b.joined("joining_follows", p.get("p_uid"), "joining_id", "joinings", "jid", p.get("last_id"), "follow_id", "follow_id")));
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

    /** The rows whose field holds the number. */
    static List<JsonObject> mine(List<JsonObject> rows, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.has(field) && row.get(field).getAsInt() == value) out.add(row);
        }
        return out;
    }

    /** A handler for agents only (users with is_agent 1). */
    static Handler agentOnly(Handler handler) {
        return (b, p, uid) -> {
            JsonObject user = b.userRow(uid);
            if (!user.has("is_agent") || user.get("is_agent").getAsInt() != 1) return envelope(1001, "您还不是经纪人", null);
            return handler.answer(b, p, uid);
        };
    }

    /** Gives a phone a right of the agent's: a row {id, uid (the agent), telphone, ...}; once per phone. */
    static Handler grant(String table, String twice) {
        return (b, p, uid) -> {
            for (JsonObject row : mine(b.table(table), "uid", uid)) {
                if (row.get("telphone").getAsString().equals(p.get("telphone"))) return envelope(1001, twice, null);
            }
            return create(table, "id").answer(b, p, uid);
        };
    }

    /** The money of the user's bills: all, or those not yet withdrawn. */
    static double sum(List<JsonObject> bills, int uid, boolean open) {
        double total = 0;
        for (JsonObject bill : mine(bills, "uid", uid)) {
            if (!open || bill.get("is_withdraw").getAsInt() == 0) total += bill.get("money").getAsDouble();
        }
        return total;
    }

    static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** What the user can withdraw: the open bills' sum and ids, and the Alipay account of the last withdrawal. */
    static Handler withdrawCheck(String bills, String withdraws) {
        return (b, p, uid) -> {
            StringBuilder ids = new StringBuilder();
            for (JsonObject bill : mine(b.table(bills), "uid", uid)) {
                if (bill.get("is_withdraw").getAsInt() == 0) ids.append(ids.length() == 0 ? "" : ",").append(bill.get("id").getAsInt());
            }
            List<JsonObject> done = mine(b.table(withdraws), "uid", uid);
            JsonObject last = done.isEmpty() ? null : done.get(done.size() - 1);
            JsonObject withdraw = new JsonObject();
            withdraw.addProperty("money_available", money(sum(b.table(bills), uid, true)));
            withdraw.addProperty("bill_ids", ids.toString());
            withdraw.addProperty("alipay_account", last == null ? "" : last.get("account").getAsString());
            withdraw.addProperty("alipay_name", last == null ? "" : last.get("account_name").getAsString());
            JsonObject data = new JsonObject();
            data.add("withdraw", withdraw);
            return ok(data);
        };
    }

    /** Withdraws the user's open bills named in bill_ids: they are marked withdrawn and a withdrawal is kept. */
    static Handler withdrawCreate(String bills, String withdraws) {
        return (b, p, uid) -> {
            List<JsonObject> open = new ArrayList<>();
            for (String id : p.getOrDefault("bill_ids", "").split(",")) {
                JsonObject bill = find(b.table(bills), "id", id);
                if (bill != null && bill.get("uid").getAsInt() == uid && bill.get("is_withdraw").getAsInt() == 0) open.add(bill);
            }
            if (open.isEmpty()) return envelope(1001, "暂无可提现金额", null);
            for (JsonObject bill : open) bill.addProperty("is_withdraw", 1);
            return create(withdraws, "id").answer(b, p, uid);
        };
    }

    static JsonObject material(String appUrl, JsonObject agent) {
        JsonObject data = new JsonObject();
        data.addProperty("app_url", appUrl);
        data.addProperty("wx_url", agent == null ? "" : agent.get("weixin_url").getAsString());
        return ok(data);
    }

    static List<JsonObject> byWeight(Backend b) {
        return newest(b.table("joinings"), "weight");
    }

    static JsonObject joinings(List<JsonObject> rows, Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.add("joining_list", pageAfter(rows, p.get("last_id"), "weight"));
        return ok(data);
    }

    static JsonObject isFollow(int on) {
        JsonObject data = new JsonObject();
        data.addProperty("is_follow", on);
        return ok(data);
    }
}
