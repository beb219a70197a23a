package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the spreader-task-training area of the backend stand-in (see Backend). Tasks: task_cates,
 * tasks (type -1 is the referral entry, status 1 ended), task_details, task_steps; a user's part in a
 * task is a row of task_results (status 0 sign-up under review, 1 result to submit, 2 result in review,
 * 3 result to revise, 4 done) with the step answers in task_answers, the earnings in task_bills and their
 * withdrawals in task_withdrawals. Referral: spreader_config, spreaders, spreader_refs (who referred
 * whom), spreader_bills, spreader_withdrawals, spreader_shares. Training: training_cates, trainings,
 * training_details, training_applies. Consult requests: consults.
 */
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

        // Tasks: both lists are the categories with their tasks.
        route("task/category", false, (b, p, uid) -> ok(categories(b, "task_cates", "tasks", "category_list", "task_list")));
        route("task/index", false, (b, p, uid) -> ok(categories(b, "task_cates", "tasks", "category_list", "task_list")));
        route("task/detail", false, (b, p, uid) -> {
            JsonObject task = find(b.table("tasks"), "tid", p.get("tid"));
            if (task == null) return envelope(1001, "任务不存在", null);
            JsonObject result = result(b, uid, p.get("tid"), p.get("result_id"));
            JsonObject data = page(b, task, "task_details", "task_info");
            data.addProperty("result_id", result == null ? 0 : result.get("result_id").getAsInt());
            data.addProperty("apply_status", result == null ? -1 : result.get("status").getAsInt());
            return ok(data);
        });
        // Signing up makes the user's result: a light task (category 0) needs the user's task rights and
        // goes straight to the result form, others wait for review.
        route("task/apply", true, (b, p, uid) -> {
            JsonObject task = find(b.table("tasks"), "tid", p.get("tid"));
            if (task == null) return envelope(1001, "任务不存在", null);
            if (task.get("status").getAsInt() == 1) return envelope(1001, "任务已结束", null);
            JsonObject result = result(b, uid, p.get("tid"), p.get("result_id"));
            if (result == null) {
                JsonObject user = b.userRow(uid);
                boolean light = task.get("category").getAsInt() == 0;
                if (light && !(user.has("task_open") && user.get("task_open").getAsInt() == 1)) {
                    return envelope(1003, "请先开通轻任务权限", null);
                }
                result = new JsonObject();
                result.addProperty("result_id", nextId(b.table("task_results"), "result_id"));
                result.addProperty("uid", uid);
                result.addProperty("tid", task.get("tid").getAsInt());
                result.addProperty("status", light ? 1 : 0);
                result.addProperty("fail_reason", "");
                result.addProperty("created_time", now());
                b.table("task_results").add(result);
                task.addProperty("enroll_num", task.get("enroll_num").getAsInt() + 1);
            }
            JsonObject data = new JsonObject();
            data.add("status", result.get("status"));
            data.add("result_id", result.get("result_id"));
            return ok(data);
        });
        route("task/resultInfo", true, (b, p, uid) -> {
            JsonObject result = myResult(b, uid, p);
            if (result == null) return envelope(1001, "记录不存在", null);
            JsonObject data = steps(b, result);
            data.add("fail_reason", result.get("fail_reason"));
            return ok(data);
        });
        route("task/resultItemUpdate", true, (b, p, uid) -> answer(b, uid, p, true));
        route("task/resultItemDelete", true, (b, p, uid) -> answer(b, uid, p, false));
        // Submitting needs an answer for every step that asks for one; it puts the result in review.
        route("task/submit", true, (b, p, uid) -> {
            JsonObject result = myResult(b, uid, p);
            if (result == null) return envelope(1001, "记录不存在", null);
            for (JsonElement step : steps(b, result).getAsJsonArray("detail_list")) {
                JsonObject s = step.getAsJsonObject();
                if (s.get("input_type").getAsInt() > 0 && s.get("input_content").getAsString().isEmpty()) {
                    return envelope(1001, "请完成第" + s.get("step_num").getAsInt() + "步", null);
                }
            }
            result.addProperty("status", 2);
            result.addProperty("fail_reason", "");
            return ok(new JsonObject());
        });
        // My results, newest first: each the task's row with result_id (the cursor) and result_status.
        route("task/resultMy", true, (b, p, uid) -> ok("task_list",
                b.joined("task_results", String.valueOf(uid), "tid", "tasks", "tid", p.get("last_id"), "result_id", "result_id", "result_status", "status")));
        route("task/income", true, (b, p, uid) -> ok(b.income("task_bills", "money", uid)));
        route("task/withdrawCheck", true, withdrawCheck("task_bills", "money", "task_withdrawals"));
        route("task/withdrawCreate", true, withdrawCreate("task_bills", "money", "task_withdrawals", "没有可提现的收入"));

        // Referral: the programme's page, rights, dashboard, share material and withdrawals.
        route("spreader/apply", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("link_url", config(b).get("link_url"));
            data.addProperty("is_need_audit", needsAudit(b.userRow(uid)) ? 1 : 0);
            return ok(data);
        });
        route("spreader/create", true, (b, p, uid) -> {
            JsonObject user = b.userRow(uid);
            if (needsAudit(user)) return envelope(1001, "请联系您的专属职场经纪人开通", null);
            if (isSpreader(user)) return envelope(1001, "您已开通推广权限", null);
            user.addProperty("is_spreader", 1);
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("agent_uid", 0);
            row.addProperty("show_partner", 0);
            row.addProperty("show_vlog", 0);
            row.addProperty("created_time", now());
            b.table("spreaders").add(row);
            return ok(new JsonObject());
        });
        route("spreader/introduce", false, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("info", config(b));
            return ok(data);
        });
        route("spreader/data", true, (b, p, uid) -> {
            if (!isSpreader(b.userRow(uid))) return envelope(1001, "您还未开通推广权限", null);
            JsonObject spreader = find(b.table("spreaders"), "uid", String.valueOf(uid));
            JsonObject info = b.income("spreader_bills", "money", uid);
            List<String> referred = new ArrayList<>();
            int second = 0, hired = 0;
            for (JsonObject ref : b.table("spreader_refs")) {
                if (ref.get("spreader_uid").getAsInt() == uid) {
                    referred.add(ref.get("uid").getAsString());
                    hired += ref.get("is_hired").getAsInt();
                }
            }
            for (JsonObject ref : b.table("spreader_refs")) if (referred.contains(ref.get("spreader_uid").getAsString())) second++;
            info.addProperty("agent_uid", spreader == null ? 0 : spreader.get("agent_uid").getAsInt());
            info.addProperty("reg_num", referred.size());
            info.addProperty("reg_spread_num", second);
            info.addProperty("job_num", hired);
            info.add("income_rule", config(b).get("income_rule"));
            info.addProperty("show_partner", spreader == null ? 0 : spreader.get("show_partner").getAsInt());
            info.addProperty("show_vlog", spreader == null ? 0 : spreader.get("show_vlog").getAsInt());
            JsonObject data = new JsonObject();
            data.add("info", info);
            return ok(data);
        });
        // The banner and the user's own share link (the QR of it is made by the app).
        route("spreader/banner", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.add("banner_url", config(b).get("banner_url"));
            data.addProperty("share_link", config(b).get("share_url").getAsString() + uid);
            return ok(data);
        });
        route("spreader/shareList", true, list("spreader_shares", "share_list", "last_id", null));
        route("spreader/withdrawCheck", true, withdrawCheck("spreader_bills", "money", "spreader_withdrawals"));
        route("spreader/withdrawCreate", true, withdrawCreate("spreader_bills", "money", "spreader_withdrawals", "没有可提现的收入"));

        // Training.
        route("training/category", false, (b, p, uid) -> ok(categories(b, "training_cates", "trainings", "training_list", "training_list")));
        route("training/detail", false, (b, p, uid) -> {
            JsonObject training = find(b.table("trainings"), "tid", p.get("tid"));
            if (training == null) return envelope(1001, "培训不存在", null);
            return ok(page(b, training, "training_details", "training_info"));
        });
        // Signing up for a course once; its apply_num follows.
        route("training/applyCreate", true, (b, p, uid) -> {
            JsonObject training = find(b.table("trainings"), "tid", p.get("tid"));
            if (training == null) return envelope(1001, "培训不存在", null);
            if (b.related("training_applies", uid, "tid", p.get("tid")) != null) return envelope(1001, "您已报名此培训", null);
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.add("tid", training.get("tid"));
            row.addProperty("created_time", now());
            b.table("training_applies").add(row);
            training.addProperty("apply_num", training.get("apply_num").getAsInt() + 1);
            return envelope(1000, "报名成功", new JsonObject());
        });
    }

    /** The categories that have items, each {title, items under itemKey}, under key. */
    private static JsonObject categories(Backend b, String cates, String items, String key, String itemKey) {
        JsonArray out = new JsonArray();
        for (JsonObject cate : b.table(cates)) {
            List<JsonObject> list = where(b.table(items), "cate_id", cate.get("id").getAsString());
            if (list.isEmpty()) continue;
            JsonObject row = new JsonObject();
            row.add("title", cate.get("title"));
            row.add(itemKey, array(list));
            out.add(row);
        }
        JsonObject data = new JsonObject();
        data.add(key, out);
        return data;
    }

    /** A task's or course's page: its row under key, its detail rows, btn_click and what a share sends. */
    private static JsonObject page(Backend b, JsonObject row, String details, String key) {
        String tid = row.get("tid").getAsString();
        JsonObject share = new JsonObject();
        share.add("title", row.get("title"));
        share.addProperty("content", row.get(key.equals("task_info") ? "price" : "training_fee").getAsString());
        share.add("image", row.get("cover_image"));
        share.addProperty("link", "https://www.app.example/u.php/Index/" + (key.equals("task_info") ? "task" : "training") + "/detail/tid/" + tid);
        JsonObject data = new JsonObject();
        data.add(key, row);
        data.add("share", share);
        data.add("detail_list", array(where(b.table(details), "tid", tid)));
        data.add("btn_click", row.get("btn_click"));
        return data;
    }

    /** The user's result for the task: the one named, else the latest. */
    private static JsonObject result(Backend b, Integer uid, String tid, String resultId) {
        JsonObject found = null;
        for (JsonObject r : b.table("task_results")) {
            if (uid == null || r.get("uid").getAsInt() != uid || !r.get("tid").getAsString().equals(tid)) continue;
            if (r.get("result_id").getAsString().equals(resultId)) return r;
            found = r;
        }
        return found;
    }

    /** The session user's result named by result_id, for the task named by tid, or null. */
    private static JsonObject myResult(Backend b, Integer uid, Map<String, String> p) {
        JsonObject r = find(b.table("task_results"), "result_id", p.get("result_id"));
        return r == null || r.get("uid").getAsInt() != uid || !r.get("tid").getAsString().equals(p.get("tid")) ? null : r;
    }

    /** The task's steps with the result's answers (input_content, "" for none), as detail_list. */
    private static JsonObject steps(Backend b, JsonObject result) {
        JsonArray out = new JsonArray();
        for (JsonObject row : where(b.table("task_steps"), "task_id", result.get("tid").getAsString())) {
            JsonObject step = row.deepCopy();
            JsonObject answer = answerOf(b, result, step.get("sid").getAsString());
            step.addProperty("input_content", answer == null ? "" : answer.get("input_content").getAsString());
            out.add(step);
        }
        JsonObject data = new JsonObject();
        data.add("detail_list", out);
        return data;
    }

    private static JsonObject answerOf(Backend b, JsonObject result, String sid) {
        for (JsonObject a : b.table("task_answers")) {
            if (a.get("result_id").equals(result.get("result_id")) && a.get("sid").getAsString().equals(sid)) return a;
        }
        return null;
    }

    /** Stores (set) or clears the answer of a step of the user's result; answers the steps. */
    private static JsonObject answer(Backend b, Integer uid, Map<String, String> p, boolean set) {
        JsonObject result = myResult(b, uid, p);
        if (result == null) return envelope(1001, "记录不存在", null);
        JsonObject step = find(b.table("task_steps"), "sid", p.get("sid"));
        if (step == null || !step.get("task_id").equals(result.get("tid"))) return envelope(1001, "步骤不存在", null);
        JsonObject answer = answerOf(b, result, p.get("sid"));
        if (answer != null) b.table("task_answers").remove(answer);
        if (set) {
            answer = new JsonObject();
            answer.addProperty("id", nextId(b.table("task_answers"), "id"));
            answer.add("result_id", result.get("result_id"));
            answer.add("sid", step.get("sid"));
            answer.addProperty("input_content", p.getOrDefault("content", ""));
            b.table("task_answers").add(answer);
        }
        return ok(steps(b, result));
    }

    private static JsonObject config(Backend b) {
        return first(b.table("spreader_config"));
    }

    private static boolean needsAudit(JsonObject user) {
        return user.has("spreader_audit") && user.get("spreader_audit").getAsInt() == 1;
    }

    private static boolean isSpreader(JsonObject user) {
        return user.has("is_spreader") && user.get("is_spreader").getAsInt() == 1;
    }
}
