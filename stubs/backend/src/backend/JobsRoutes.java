/*
 * Registers the jobs and referral routes, each a handler that builds its answer from the row lists
 * that b.table returns. Write routes add rows to those lists or change rows in place. Referral
 * jobs reach the public lists only through shown, which keeps approved, running jobs of approved
 * referrers. joberList deep-copies each row of a page before adding the referrer's card, so the
 * rows in the table are not changed.
 */
package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes of the jobs area of the backend stand-in (see Backend): the job list and pages (jobs, job_cate,
 * job_serv, jobs_foreign, jobs_part, job_details, job_questions), deliveries, interviews, resumes,
 * subsidies (butie, butie_withdrawals), the assistant (job_assist, job_pages) and the referrers
 * (jobers: a user's application, verify_status 1 under review, 2 failed, 0 approved; jober_jobs:
 * verify 0 under review, 1 approved, 2 failed, status 0 running, 1 paused).
 */
final class JobsRoutes {
    private JobsRoutes() {
    }

    static void register() {
        // The 招聘 tab: job_type -1 (全部) and 0 select every type, as city_code 0 does every city.
        route("job/indexByUpdatedTime", false, (b, params, uid) -> {
            Map<String, String> query = new HashMap<>(params);
            if ("-1".equals(query.get("job_type"))) query.remove("job_type");
            // Newest first by updated_time, the field that the app's cursor carries.
            return ok("job_list", pageAfter(newest(filter(b.table("jobs"), query), "updated_time"), query.get("last_updated_time"), "updated_time"));
        });
        route("job/indexData", false, list("job_cate", "cate_list", "last_id", "id"));
        route("jobServ/index", false, list("job_serv", "job_list", "last_id", "id"));
        route("job/detail", false, (b, params, uid) -> {
            JsonObject job = find(b.table("jobs"), "jid", params.get("job_id"));
            if (job == null) return envelope(1001, "工作不存在", null);
            String cid = job.get("company_id").getAsString();
            JsonObject company = find(b.table("companies"), "cid", cid);
            if (company == null) company = new JsonObject();
            JsonObject data = pageOf(b, job);
            data.add("company_info", company);
            data.addProperty("is_deliver", b.related("deliveries", uid, "jid", job.get("jid").getAsString()) == null ? 0 : 1);
            data.add("company_photo", array(where(b.table("company_photos"), "company_id", cid)));
            data.add("question_list", array(where(b.table("job_questions"), "jid", job.get("jid").getAsString())));
            return ok(data);
        });
        route("job/deliver", true, (b, params, uid) -> {
            JsonObject job = find(b.table("jobs"), "jid", params.get("job_id"));
            if (job == null) return envelope(1001, "工作不存在", null);
            JsonObject resume = find(b.table("resumes"), "uid", String.valueOf(uid));
            if (resume == null || resume.get("realname").getAsString().isEmpty()) return envelope(1001, "请先完善简历", null);
            if (b.related("deliveries", uid, "jid", params.get("job_id")) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("did", nextId(b.table("deliveries"), "did"));
                row.addProperty("uid", uid);
                row.addProperty("jid", job.get("jid").getAsInt());
                row.addProperty("created_time", now());
                b.table("deliveries").add(row);
            }
            return ok(new JsonObject());
        });
        // The deliveries of p_uid, newest first, each the job's row with the delivery's did (the cursor).
        route("job/deliverList", true, (b, params, uid) ->
                ok("job_list", b.joined("deliveries", params.get("p_uid"), "jid", "jobs", "jid", params.get("last_id"), "did", "did")));
        route("job/search", false, (b, params, uid) -> {
            JsonObject data = new JsonObject();
            data.add("job_list", matching(b.table("jobs"), params.get("keyword"), "title", "specials", "city_name"));
            return ok(data);
        });
        route("job/foreign", false, (b, params, uid) -> page(b, "foreign"));
        route("job/student", false, (b, params, uid) -> page(b, "student"));
        // The workplace assistant of the session user's city (the first one otherwise): its QR and pictures,
        // flat for the dialogs and as asisst_info for JobAsisstActivity.
        route("job/agent", false, (b, params, uid) -> {
            JsonObject row = assistant(b, uid);
            if (row == null) return envelope(1001, "暂无助理", null);
            JsonObject data = new JsonObject();
            data.add("weixin_url", row.get("weixin_url"));
            data.add("img_list", row.get("img_list"));
            data.add("asisst_info", row);
            return ok(data);
        });
        route("job/agentClick", Op.LOG, "agent_clicks", null, false);
        // The WeChat group of the same assistant (the forum's old group dialog), as group_url.
        route("job/agentGroup", false, (b, params, uid) -> {
            JsonObject row = assistant(b, uid);
            if (row == null) return envelope(1001, "暂无群聊", null);
            JsonObject data = new JsonObject();
            data.add("group_url", row.get("group_url"));
            return ok(data);
        });
        route("jobForeign/index", false, list("jobs_foreign", "job_list", "last_id", "jid"));
        route("jobForeign/detail", false, (b, params, uid) -> jobPage(b, "jobs_foreign", params));
        route("jobPart/index", false, list("jobs_part", "job_list", "last_id", "jid"));
        route("jobPart/detail", false, (b, params, uid) -> jobPage(b, "jobs_part", params));
        route("interview/myList", true, (b, params, uid) -> {
            JsonObject data = new JsonObject();
            data.add("interview_list", array(where(b.table("interviews"), "uid", String.valueOf(uid))));
            return ok(data);
        });

        // Subsidies: rows of butie are the user's bills; withdrawn 0 is still available.
        route("job/butieIncome", true, (b, params, uid) -> ok(b.income("butie", "butie_pay", uid)));
        route("job/butieItem", true, (b, params, uid) -> ok("butie_list", array(b.bills("butie", uid, false))));
        route("job/butieWdCheck", true, withdrawCheck("butie", "butie_pay", "butie_withdrawals"));
        route("job/butieWdCreate", true, withdrawCreate("butie", "butie_pay", "butie_withdrawals", "没有可提现的补贴"));

        // The resume: one row of resumes per user.
        route("resume/info", true, (b, params, uid) -> {
            JsonObject data = new JsonObject();
            JsonObject resume = find(b.table("resumes"), "uid", String.valueOf(uid));
            data.add("resume_info", resume == null ? new JsonObject() : resume);
            data.add("register_tel", b.userRow(uid).get("telphone"));
            return ok(data);
        });
        route("resume/update", true, (b, params, uid) -> {
            JsonObject resume = find(b.table("resumes"), "uid", String.valueOf(uid));
            if (resume == null) {
                resume = new JsonObject();
                resume.addProperty("uid", uid);
                b.table("resumes").add(resume);
            }
            copyFields(params, resume);
            return ok(new JsonObject());
        });

        // Referrers.
        route("jober/check", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            JsonObject data = new JsonObject();
            data.addProperty("is_jober", jober == null ? 0 : jober.get("verify_status").getAsInt() == 0 ? 1 : 2);
            return ok(data);
        });
        route("jober/square", false, (b, params, uid) -> ok(joberList(b, shown(b, null), params)));
        route("jober/home", false, (b, params, uid) -> {
            JsonObject data = new JsonObject();
            data.addProperty("count", shown(b, null).size());
            return ok(data);
        });
        route("jober/index", false, (b, params, uid) -> {
            JsonObject data = joberList(b, shown(b, params.get("circle_id")), params);
            JsonObject recruit = find(b.table("jober_recruit"), "circle_id", params.get("circle_id"));
            data.addProperty("recruit_content", recruit == null ? "" : recruit.get("recruit_content").getAsString());
            return ok(data);
        });
        route("jober/jobSearchWords", false, (b, params, uid) -> {
            Set<String> words = new LinkedHashSet<>();
            for (JsonObject job : shown(b, null)) words.add(job.get("name").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("words", String.join(",", words));
            return ok(data);
        });
        route("jober/jobSearch", false, (b, params, uid) -> {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : matching(shown(b, null), params.get("keyword"), "name", "description")) {
                JsonObject job = e.getAsJsonObject();
                String city = params.getOrDefault("city_code", "0");
                if (city.equals("0") || job.get("city_code").getAsString().equals(city)) hits.add(job);
            }
            return ok(joberList(b, hits, params));
        });
        route("jober/detail", false, (b, params, uid) -> {
            JsonObject jober = find(b.table("jobers"), "uid", params.get("jober_uid"));
            if (jober == null || jober.get("verify_status").getAsInt() != 0) return envelope(1001, "内推人不存在", null);
            List<JsonObject> jobs = new ArrayList<>();
            for (JsonObject job : shown(b, null)) if (job.get("jober_uid").equals(jober.get("uid"))) jobs.add(job);
            JsonObject data = new JsonObject();
            data.add("jober_info", joberInfo(b, jober));
            data.add("job_list", array(jobs));
            return ok(data);
        });
        // The referrer's WeChat; each user who asks counts once in look_time.
        route("jober/look", true, (b, params, uid) -> {
            JsonObject jober = find(b.table("jobers"), "uid", params.get("jober_uid"));
            if (jober == null) return envelope(1001, "内推人不存在", null);
            if (b.related("jober_looks", uid, "jober_uid", params.get("jober_uid")) == null) {
                JsonObject look = new JsonObject();
                look.addProperty("uid", uid);
                look.addProperty("jober_uid", jober.get("uid").getAsInt());
                b.table("jober_looks").add(look);
            }
            JsonObject data = new JsonObject();
            data.add("weixin", jober.get("weixin"));
            return ok(data);
        });
        // Without an application: uid 0 and no status, which the form takes for a new one.
        route("jober/updateInfo", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            if (jober == null) {
                jober = new JsonObject();
                jober.addProperty("uid", 0);
                jober.addProperty("verify_status", -1);
            }
            JsonObject data = new JsonObject();
            data.add("circle_jober", jober);
            return ok(data);
        });
        // An application or a change of it goes (back) under review.
        route("jober/update", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            if (jober == null) {
                jober = new JsonObject();
                jober.addProperty("uid", uid);
                for (String k : new String[]{"service_intro", "weixin", "verify_reason"}) jober.addProperty(k, "");
                jober.addProperty("limit_num", 3);
                b.table("jobers").add(jober);
            }
            copyFields(params, jober);
            JsonObject circle = find(b.table("circles"), "cid", params.get("circle_id"));
            jober.addProperty("circle_name", circle == null ? "" : circle.get("name").getAsString());
            jober.addProperty("verify_status", 1);
            return ok(new JsonObject());
        });
        route("jober/my", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            boolean approved = jober != null && jober.get("verify_status").getAsInt() == 0;
            JsonObject data = new JsonObject();
            data.addProperty("check_status", approved ? 1 : 0);
            data.add("jober_info", approved ? joberInfo(b, jober) : new JsonObject());
            data.addProperty("limit_num", approved ? jober.get("limit_num").getAsInt() : 0);
            data.add("job_list", array(myJobs(b, uid)));
            return ok(data);
        });
        route("jober/jobList", true, (b, params, uid) -> {
            JsonObject data = new JsonObject();
            data.add("job_list", array(myJobs(b, uid)));
            return ok(data);
        });
        route("jober/updateItem", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            if (jober == null) return envelope(1001, "员工未认证", null);
            for (String k : new String[]{"service_intro", "weixin"}) {
                if (params.containsKey(k)) jober.addProperty(k, params.get(k));
            }
            return ok(new JsonObject());
        });
        route("jober/jobStatus", true, (b, params, uid) -> myJob(b, uid, params, job -> job.addProperty("status", params.get("status"))));
        route("jober/jobRefresh", true, (b, params, uid) -> myJob(b, uid, params, job -> job.addProperty("updated_time", now())));
        route("jober/jobDelete", true, (b, params, uid) -> myJob(b, uid, params, job -> b.table("jober_jobs").remove(job)));
        route("jober/jobInfo", true, (b, params, uid) -> myJob(b, uid, params, job -> { }));
        route("jober/jobCheck", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            if (jober == null || jober.get("verify_status").getAsInt() != 0) return envelope(1001, "员工未认证", null);
            if (myJobs(b, uid).size() >= jober.get("limit_num").getAsInt()) return envelope(1001, "发布的内推岗位已达上限", null);
            return ok(new JsonObject());
        });
        // A new or changed job goes under review; a new one takes the referrer's circle and city.
        route("jober/jobUpdate", true, (b, params, uid) -> {
            JsonObject jober = jober(b, uid);
            if (jober == null || jober.get("verify_status").getAsInt() != 0) return envelope(1001, "员工未认证", null);
            JsonObject job;
            if (params.containsKey("jid")) {
                job = find(myJobs(b, uid), "jid", params.get("jid"));
                if (job == null) return envelope(1001, "岗位不存在", null);
            } else {
                if (myJobs(b, uid).size() >= jober.get("limit_num").getAsInt()) return envelope(1001, "发布的内推岗位已达上限", null);
                job = new JsonObject();
                job.addProperty("jid", nextId(b.table("jober_jobs"), "jid"));
                job.addProperty("jober_uid", uid);
                job.add("circle_id", jober.get("circle_id"));
                job.add("city_code", jober.get("city_code"));
                job.addProperty("status", 0);
                job.addProperty("fail_reason", "");
                b.table("jober_jobs").add(job);
            }
            copyFields(params, job);
            job.addProperty("verify", 0);
            job.addProperty("updated_time", now());
            return ok(new JsonObject());
        });
        route("jober/JobName", false, list("jober_job_names", "name_list", "last_id", "id"));
    }

    /** A job's page part shared by job/detail and the foreign and part-time pages: job_info, share, detail_list. */
    private static JsonObject pageOf(Backend b, JsonObject job) {
        String jid = job.get("jid").getAsString();
        JsonObject share = new JsonObject();
        share.add("title", job.get("title"));
        share.addProperty("content", job.get("salary").getAsString() + " " + job.get("specials").getAsString());
        share.addProperty("image", "");
        share.addProperty("link", "https://www.portal.example/u.php/Index/job/jid/" + jid);
        JsonObject data = new JsonObject();
        data.add("job_info", job);
        data.add("share", share);
        data.add("detail_list", array(where(b.table("job_details"), "jid", jid)));
        return data;
    }

    private static JsonObject jobPage(Backend b, String table, Map<String, String> params) {
        JsonObject job = find(b.table(table), "jid", params.get("job_id"));
        return job == null ? envelope(1001, "工作不存在", null) : ok(pageOf(b, job));
    }

    /** The QR and pictures of a page of job_pages. */
    private static JsonObject page(Backend b, String name) {
        JsonObject row = find(b.table("job_pages"), "page", name);
        if (row == null) return envelope(1001, "页面不存在", null);
        JsonObject data = new JsonObject();
        data.add("weixin_url", row.get("weixin_url"));
        data.add("img_list", row.get("img_list"));
        return ok(data);
    }

    /** The workplace assistant of the session user's city, else the first one; null without any. */
    private static JsonObject assistant(Backend b, Integer uid) {
        JsonObject user = b.userRow(uid);
        JsonObject row = user == null ? null : find(b.table("job_assist"), "city_code", user.get("city_code").getAsString());
        return row == null ? first(b.table("job_assist")) : row;
    }

    /** The rows one of whose fields contains the keyword. */
    private static JsonArray matching(List<JsonObject> rows, String keyword, String... fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            for (String f : fields) {
                if (keyword != null && !keyword.isEmpty() && row.get(f).getAsString().contains(keyword)) {
                    out.add(row);
                    break;
                }
            }
        }
        return array(out);
    }

    private static JsonObject jober(Backend b, Integer uid) {
        return find(b.table("jobers"), "uid", String.valueOf(uid));
    }

    /** The referrer's card: the application's fields with the user's name and gender and the look count. */
    private static JsonObject joberInfo(Backend b, JsonObject jober) {
        JsonObject info = jober.deepCopy();
        JsonObject user = b.userRow(jober.get("uid").getAsInt());
        info.add("nickname", user.get("nickname"));
        info.add("avatar_url", user.get("avatar_url"));
        info.add("gender", user.get("gender"));
        int looks = 0;
        for (JsonObject look : b.table("jober_looks")) if (look.get("jober_uid").equals(jober.get("uid"))) looks++;
        info.addProperty("look_time", String.valueOf(looks));
        return info;
    }

    /** Approved, running referral jobs of approved referrers (of one circle if given), latest first. */
    private static List<JsonObject> shown(Backend b, String circleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject job : b.table("jober_jobs")) {
            JsonObject jober = find(b.table("jobers"), "uid", job.get("jober_uid").getAsString());
            if (job.get("verify").getAsInt() == 1 && job.get("status").getAsInt() == 0 && jober != null
                    && jober.get("verify_status").getAsInt() == 0
                    && (circleId == null || job.get("circle_id").getAsString().equals(circleId))) out.add(job);
        }
        return newest(out, "updated_time");
    }

    /** One page (after last_updated_time) of referral jobs, each with its referrer's card. */
    private static JsonObject joberList(Backend b, List<JsonObject> jobs, Map<String, String> params) {
        JsonArray page = pageAfter(jobs, params.get("last_updated_time"), "updated_time");
        JsonArray out = new JsonArray();
        for (JsonElement e : page) {
            JsonObject job = e.getAsJsonObject().deepCopy();
            JsonObject info = joberInfo(b, find(b.table("jobers"), "uid", job.get("jober_uid").getAsString()));
            for (String k : new String[]{"nickname", "avatar_url", "circle_name"}) job.add(k, info.get(k));
            job.add("jober_info", info);
            out.add(job);
        }
        JsonObject data = new JsonObject();
        data.add("job_list", out);
        return data;
    }

    private static List<JsonObject> myJobs(Backend b, Integer uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject job : b.table("jober_jobs")) if (job.get("jober_uid").getAsInt() == uid) out.add(job);
        return out;
    }

    /** Acts on the session user's referral job jid and answers it as job_info. */
    private static JsonObject myJob(Backend b, Integer uid, Map<String, String> params, java.util.function.Consumer<JsonObject> action) {
        JsonObject job = find(myJobs(b, uid), "jid", params.get("jid"));
        if (job == null) return envelope(1001, "岗位不存在", null);
        action.accept(job);
        JsonObject data = new JsonObject();
        data.add("job_info", job);
        return ok(data);
    }
}
