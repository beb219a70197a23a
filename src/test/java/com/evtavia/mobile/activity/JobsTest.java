/*
 * Robolectric tests of the jobs screens, run against the backend fixture from
 * SpreaderTaskTrainingTestBase, whose tables, last request parameters, served counter and stored
 * files the tests read. Each test logs in a seeded user, opens a screen or a main tab, taps views,
 * settles pending work, then checks both the rendered text and what the backend received or
 * stored. jobTab also sets the shared main field, which later nextStarted(main) calls read. Save
 * buttons go through saveEndsAtTheImageHost, which waits for a fresh toast. typeFor lets the
 * chat's timer run in 50 ms steps.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.job.ui.JobAgentActivity;
import app.content.articles.ArticleStrings;
import app.content.articles.LlmJobDialog;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.ProfessionDialog;
import app.ui.main.JobListFragment;
import app.ui.main.ServiceFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.job.ButieWithdrawActivity;
import com.evtavia.mobile.activity.job.JobAsisstActivity;
import com.evtavia.mobile.activity.job.JobButieActivity;
import com.evtavia.mobile.activity.job.JobCollectionActivity;
import com.evtavia.mobile.activity.job.JobDeliverActivity;
import com.evtavia.mobile.activity.job.JobDetailActivity;
import com.evtavia.mobile.activity.job.JobForeignDetailActivity;
import com.evtavia.mobile.activity.job.JobForeignIndexActivity;
import com.evtavia.mobile.activity.job.JobForeignPageActivity;
import com.evtavia.mobile.activity.job.JobInterviewActivity;
import com.evtavia.mobile.activity.job.JobPartDetailActivity;
import com.evtavia.mobile.activity.job.JobPartIndexActivity;
import com.evtavia.mobile.activity.job.JobSearchActivity;
import com.evtavia.mobile.activity.job.JobStudentActivity;
import com.evtavia.mobile.activity.job.ResumeUpdateActivity;
import com.evtavia.mobile.activity.llm.LlmChatActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs area: the 招聘 and 服务 tabs, job pages, deliveries, interviews, subsidies and the assistant. */
public class JobsTest extends SpreaderTaskTrainingTestBase {

    /**
     * Opens a fresh MainActivity and stores it in main, so any test that later calls
     * nextStarted(main) must call this first.
     */
    private JobListFragment jobTab() {
        main = open(MainActivity.class, null);
        return (JobListFragment) main.pages[MainActivity.TAB_JOB];
    }

    /** Taps a QR save button: its download ends at the absent image host with the app's toast. */
    private void saveEndsAtTheImageHost(View button) {
        // The toast count is taken before the tap so the wait below ends on a toast caused by this
        // tap, not on one left over from earlier in the test.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        // Keeps settling until a new toast appears, because the download finishes asynchronously.
        settleUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("下载失败~", toast());
    }

    @Test
    public void jobTabListsJobsPagesOnAndOpensAJob() {
        // User 1's session is needed for the list request and for the delivered state checked
        // elsewhere.
        loginAs(1);
        // A job updated last comes first, wherever its row stands.
        JsonObject updated = backend.table("jobs").get(2).deepCopy();
        // deepCopy above leaves the seeded row untouched, so the new row keeps every field of row
        // 2 except its jid and update time.
        updated.addProperty("jid", 5);
        updated.addProperty("updated_time", 1700000300);
        backend.table("jobs").add(updated);
        JobListFragment tab = jobTab();
        // The added row sits at the end of the table but leads the list, so the list is ordered by
        // updated_time, not by table position.
        assertEquals(5, tab.jobs.get(0).getJid());
        String shown = texts(tab.getView());
        assertTrue(shown, shown.contains("电子厂普工") && shown.contains("包装工") && shown.contains("仓库文员") && shown.contains("附近工作"));
        // A true pull asks for the next page; the request carries last_updated_time as its cursor,
        // here 1700000050, and the empty reply ends with the no-more-data toast.
        pull((PullToRefreshBase<?>) tab.getView().findViewById(R.id.scroll_wrap), true);
        assertEquals("1700000050", backend.lastParams.get("last_updated_time"));
        assertEquals("没有更多数据了", toast());
        // The list size still equals the table size, so the first page already held every job.
        assertEquals(backend.table("jobs").size(), tab.jobs.size());
        // With the added job first, list row 2 is job 1, which the detail intent must carry as
        // job_id.
        clickRow(tab.listView, 2);
        Intent detail = nextStarted(main);
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("job_id", 0));
    }

    @Test
    public void typeAndCityFiltersReloadTheListAndAllTypesShowEveryJob() {
        loginAs(1);
        JobListFragment tab = jobTab();
        tab.getView().findViewById(R.id.rl_select_type).performClick();
        ProfessionDialog types = (ProfessionDialog) ShadowDialog.getLatestDialog();
        // Row 3 of the profession dialog is 文员, which matches only one seeded job.
        clickRow(types.listView, 3);
        settle();
        assertEquals("文员", ((TextView) tab.getView().findViewById(R.id.tv_type_name)).getText().toString());
        assertEquals(1, tab.jobs.size());
        assertEquals("仓库文员", tab.jobs.get(0).getTitle());
        // The entry block is hidden while a type filter is applied.
        assertEquals(View.GONE, tab.entryLayout.getVisibility());
        tab.getView().findViewById(R.id.rl_select_type).performClick();
        // Row 0 is the all-types choice; it is sent as job_type "-1" and brings back every job.
        clickRow(((ProfessionDialog) ShadowDialog.getLatestDialog()).listView, 0);
        settle();
        assertEquals("-1", backend.lastParams.get("job_type"));
        assertEquals(backend.table("jobs").size(), tab.jobs.size());

        tab.getView().findViewById(R.id.rl_select_city).performClick();
        Intent chooser = nextStarted(main);
        assertTrue(chooser.getBooleanExtra("is_show_country", false));
        // receiveResult hands the chooser's result back to main as if the chooser had returned;
        // city 440300 leaves only 包装工.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("city_code", "440300").putExtra("city_name", "深圳"));
        settle();
        assertEquals(1, tab.jobs.size());
        assertEquals("包装工", tab.jobs.get(0).getTitle());
        assertEquals("深圳", tab.cityNameText.getText().toString());
    }

    @Test
    public void categoryAndServiceOpenTheirPagesUnderThePortal() {
        loginAs(1);
        JobListFragment tab = jobTab();
        // Grid cell 1 is 附近工作; the collection page then loads the portal URL for category id 2.
        clickRow(tab.cateGridView, 1);
        Intent cate = nextStarted(main);
        assertEquals("附近工作", cate.getStringExtra("title"));
        JobCollectionActivity page = open(JobCollectionActivity.class, cate);
        assertEquals("https://www.portal.example/u.php/Index/jobCate/id/2", shadowOf(page.webView).getLastLoadedUrl());
        page.findViewById(R.id.btn_consult).performClick();
        settle();
        // User 1's assistant QR is assist1, in contrast to user 2's assist2 in the entry-block
        // test.
        assertEquals("qr/assist1.png", ((AssistantDialog) ShadowDialog.getLatestDialog()).qrUrl);

        main.showTab(MainActivity.TAB_SERVICE);
        settle();
        ServiceFragment serv = (ServiceFragment) main.pages[MainActivity.TAB_SERVICE];
        String shown = texts(serv.getView());
        assertTrue(shown, shown.contains("岗位推荐") && shown.contains("入职体检"));
        // Row 0 of the service grid opens a page whose url extra is the relative path
        // jobServ/id/1.
        clickRow(serv.getView().findViewById(R.id.eg_more), 0);
        Intent servPage = nextStarted(main);
        assertEquals("jobServ/id/1", servPage.getStringExtra("url"));
        assertEquals("岗位推荐", servPage.getStringExtra("title"));
    }

    @Test
    public void entryBlockShowsTheAssistantOfTheUsersCity() {
        // Every test here that saves a QR image calls this before logging in.
        bindDownloadService();
        loginAs(2);
        JobListFragment tab = jobTab();
        tab.getView().findViewById(R.id.ll_entry).performClick();
        settle();
        AssistantDialog dialog = (AssistantDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // User 2 gets assist2.png, while user 1 gets assist1.png elsewhere, so the QR follows the
        // logged-in user.
        assertEquals("qr/assist2.png", dialog.qrUrl);
        // The dialog logs a click only once the QR is saved.
        saveEndsAtTheImageHost(dialog.downloadButton);
        // The download failed, so this dialog has logged no agent click.
        assertTrue(backend.table("agent_clicks").isEmpty());
        tab.getView().findViewById(R.id.rl_learn).performClick();
        Intent web = nextStarted(main);
        assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void jobDetailShowsJobCompanyQuestionsAndDeliveredState() {
        loginAs(1);
        JobDetailActivity detail = open(JobDetailActivity.class, new Intent().putExtra("job_id", 1));
        String shown = texts(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("电子厂普工") && shown.contains("流水线组装手机配件") && shown.contains("入职满3个月返费2000元")
                && shown.contains("需要体检吗？") && shown.contains("入职流程") && shown.contains("五险一金"));
        assertEquals("在线咨询详情/报名", detail.consultButton.getText().toString());
        assertEquals(View.VISIBLE, detail.companyLayout.getVisibility());
        detail.companyLayout.performClick();
        // Tapping the company block opens a screen for the job's company, id 300.
        assertEquals(300, nextStarted(detail).getIntExtra("company_id", 0));
        // The page's own video button, which follows its label (the detail rows have one each too).
        View label = detail.findViewById(R.id.txt_video);
        ViewGroup page = (ViewGroup) label.getParent();
        page.getChildAt(page.indexOfChild(label) + 1).performClick();
        assertTrue(nextStarted(detail).getComponent().getClassName().endsWith("VideoPlayerActivity"));
        detail.findViewById(R.id.ll_share).performClick();
        // shareToFriends returns the toast shown when WeChat is not installed.
        assertEquals("您还没有安装微信", shareToFriends());
        detail.consultButton.performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantDialog);

        // Job 2 is one the user delivered a resume to.
        JobDetailActivity delivered = open(JobDetailActivity.class, new Intent().putExtra("job_id", 2));
        assertEquals("此工作已投递简历", delivered.consultButton.getText().toString());
        // Job 99 is absent from the table; the page shows a toast and leaves the name view empty.
        JobDetailActivity missing = open(JobDetailActivity.class, new Intent().putExtra("job_id", 99));
        assertEquals("工作不存在", toast());
        assertEquals("", missing.jobNameView.getText().toString());
        // Without a job's company its block stays hidden, so it can't be tapped.
        assertFalse(missing.findViewById(R.id.ll_company).isShown());
    }

    @Test
    public void searchListsTheNewKeywordsJobsOnly() {
        loginAs(1);
        JobSearchActivity search = open(JobSearchActivity.class, null);
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        // The first search is tapped with the keyword box still empty, before any keyword is set.
        search.findViewById(R.id.tv_search).performClick();
        settle();
        keyword.setText("上海");
        search.findViewById(R.id.tv_search).performClick();
        settle();
        // 上海 matches two jobs; 包装 below narrows the list to one, job 2.
        assertEquals(2, search.jobs.size());
        keyword.setText("包装");
        search.findViewById(R.id.tv_search).performClick();
        settle();
        assertEquals(1, search.jobs.size());
        clickRow(search.findViewById(R.id.list_view), 0);
        assertEquals(2, nextStarted(search).getIntExtra("job_id", 0));
        keyword.setText("厨师");
        search.findViewById(R.id.tv_search).performClick();
        settle();
        // A keyword with no matches shows the empty-state text in pg_view instead of rows.
        assertTrue(texts(search.findViewById(R.id.pg_view)).contains("暂无相关公司工作"));
    }

    @Test
    public void butieShowsIncomeAndBillsAndWithdrawingTakesTheOpenBills() {
        loginAs(1);
        JobListFragment tab = jobTab();
        tab.getView().findViewById(R.id.btn_butie).performClick();
        JobButieActivity butie = open(JobButieActivity.class, nextStarted(main));
        String shown = texts(butie.findViewById(android.R.id.content));
        // Of 1000.00 in subsidy income, 800.00 is open for withdrawal.
        assertTrue(shown, shown.contains("1000.00") && shown.contains("【其中 800.00 元可提现】") && shown.contains("满60天补贴"));
        PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) butie.findViewById(R.id.scroll_wrap);
        pull(refresh, true);
        // The served count is read after the down pull, so the up pull must add at least one more
        // request.
        int served = backend.served.get();
        pull(refresh, false);
        assertTrue(backend.served.get() > served);
        butie.findViewById(R.id.btn_log_bill).performClick();
        // started returns the class name of the next activity started from butie.
        assertEquals(WebCommonActivity.class.getName(), started(butie));

        butie.findViewById(R.id.btn_balance_ti).performClick();
        ButieWithdrawActivity withdraw = open(ButieWithdrawActivity.class, nextStarted(butie));
        EditText account = (EditText) withdraw.findViewById(R.id.et_account);
        // The account field is prefilled with the user's stored account.
        assertEquals("zhangming@example.com", account.getText().toString());
        assertEquals("800.00", withdraw.coinText.getText().toString());
        // withdrawWith submits the given account and name; a successful submit finishes the
        // screen.
        withdrawWith(withdraw, "13800000001", "张明");
        assertTrue(withdraw.isFinishing());
        // The new withdrawal is read at index 1, after the table's first row, and takes the full
        // 800.00 open amount.
        JsonObject made = backend.table("butie_withdrawals").get(1);
        assertEquals("13800000001", made.get("account").getAsString());
        assertEquals("800.00", made.get("money").getAsString());
        // Nothing is left to withdraw.
        ButieWithdrawActivity again = open(ButieWithdrawActivity.class, null);
        again.findViewById(R.id.btn_withdraw).performClick();
        settle();
        // With every open bill already taken, a second withdrawal is refused with a toast.
        assertEquals("没有可提现的补贴", toast());
        again.findViewById(R.id.tv_kefu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deliveredJobsAndInterviewsListTheUsersOwn() {
        loginAs(1);
        JobDeliverActivity delivered = open(JobDeliverActivity.class, null);
        assertTrue(texts(delivered.findViewById(R.id.list_view)).contains("包装工"));
        clickRow(delivered.findViewById(R.id.list_view), 0);
        assertEquals(2, nextStarted(delivered).getIntExtra("job_id", 0));
        JobInterviewActivity interviews = open(JobInterviewActivity.class, null);
        String shown = texts(interviews.findViewById(R.id.list_view));
        assertTrue(shown, shown.contains("刘主管") && shown.contains("仓库文员"));
        // The copy button in the first interview row puts the phone on the clipboard and confirms
        // with a toast.
        interviews.findViewById(R.id.list_view).findViewById(R.id.tv_phone_copy).performClick();
        assertEquals("复制成功", toast());

        loginAs(3);
        JobDeliverActivity none = open(JobDeliverActivity.class, null);
        // User 3 has no deliveries, so the empty state shows.
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("您没有投递工作"));
        // With p_uid set, user 3 sees user 1's deliveries, which include 包装工.
        JobDeliverActivity others = open(JobDeliverActivity.class, new Intent().putExtra("p_uid", 1));
        assertTrue(texts(others.findViewById(R.id.list_view)).contains("包装工"));
        JobInterviewActivity noInterviews = open(JobInterviewActivity.class, null);
        assertTrue(texts(noInterviews.findViewById(R.id.pg_view)).contains("您还没有面试记录"));
    }

    @Test
    public void foreignAndPartTimeJobsListAndOpen() {
        bindDownloadService();
        loginAs(1);
        JobListFragment tab = jobTab();
        tab.getView().findViewById(R.id.ll_foreign).performClick();
        JobForeignPageActivity page = open(JobForeignPageActivity.class, nextStarted(main));
        // The foreign page holds one WeChat QR and two images.
        assertEquals("qr/foreign.png", page.weixinUrl);
        assertEquals(2, page.imageUrls.size());
        saveEndsAtTheImageHost(page.findViewById(R.id.btn_download));

        JobForeignIndexActivity foreign = open(JobForeignIndexActivity.class, null);
        String shown = texts(foreign.findViewById(R.id.list_view));
        assertTrue(shown, shown.contains("日本食品加工") && shown.contains("新加坡建筑工"));
        // Row 0 opens the detail page of 日本食品加工.
        clickRow(foreign.findViewById(R.id.list_view), 0);
        JobForeignDetailActivity fd = open(JobForeignDetailActivity.class, nextStarted(foreign));
        shown = texts(fd.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("日本食品加工") && shown.contains("签证与机票公司办理"));

        JobPartIndexActivity part = open(JobPartIndexActivity.class, null);
        shown = texts(part.findViewById(R.id.list_view));
        assertTrue(shown, shown.contains("超市理货") && shown.contains("展会发单"));
        // Row 1 of the part-time list is 展会发单, priced at 150元/天.
        clickRow(part.findViewById(R.id.list_view), 1);
        JobPartDetailActivity pd = open(JobPartDetailActivity.class, nextStarted(part));
        assertTrue(texts(pd.findViewById(android.R.id.content)).contains("150元/天"));
        pd.findViewById(R.id.btn_consult).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantDialog);
    }

    @Test
    public void studentAssistantAndAgentPagesShowTheirQr() {
        bindDownloadService();
        loginAs(1);
        JobStudentActivity student = open(JobStudentActivity.class, null);
        // The student page holds one WeChat QR and two images.
        assertEquals("qr/student.png", student.weixinUrl);
        assertEquals(2, student.imageUrls.size());
        saveEndsAtTheImageHost(student.findViewById(R.id.btn_download));
        JobAsisstActivity assist = open(JobAsisstActivity.class, null);
        assertEquals("qr/assist1.png", assist.weixinUrl);
        assertEquals("小周", assist.asisstInfo.getName());
        // These two pages log the click with the tap, whatever the download does.
        saveEndsAtTheImageHost(assist.findViewById(R.id.btn_download));
        // Unlike AssistantDialog, the assist page logs a click even though its download failed:
        // one row now, two after the agent page.
        assertEquals(1, backend.table("agent_clicks").size());
        JobAgentActivity agent = open(JobAgentActivity.class, null);
        assertEquals(2, agent.imageUrls.size());
        saveEndsAtTheImageHost(agent.findViewById(R.id.btn_download));
        assertEquals(2, backend.table("agent_clicks").size());
        PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) agent.findViewById(R.id.scroll_wrap);
        pull(refresh, false);
        // The served count is taken between the two up pulls, so the second pull must reach the
        // backend again.
        int served = backend.served.get();
        pull(refresh, false);
        assertTrue(backend.served.get() > served);
    }

    @Test
    public void resumeShowsAndSavesEveryEditedFieldAndUploadsACover() throws Exception {
        loginAs(1);
        ResumeUpdateActivity resume = open(ResumeUpdateActivity.class, null);
        String shown = texts(resume.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("张明") && shown.contains("1年以下") && shown.contains("离职，随时到岗") && shown.contains("6000以上"));
        resume.findViewById(R.id.rl_salary).performClick();
        EditTextDialog salary = (EditTextDialog) ShadowDialog.getLatestDialog();
        salary.editText.setText("7000");
        salary.okButton.performClick();
        resume.findViewById(R.id.rl_experience).performClick();
        // Experience choice 3 is stored as "4", the choice index plus one, and shows as 3-5年 when
        // the resume reopens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        resume.findViewById(R.id.rl_job_status).performClick();
        // Job-status choice 1 is stored as "2", again the index plus one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        resume.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("简历更新成功", toast());
        JsonObject row = backend.table("resumes").get(0);
        assertEquals("7000", row.get("hope_salary").getAsString());
        assertEquals("4", row.get("experience").getAsString());
        assertEquals("2", row.get("job_status").getAsString());
        // The name field, which was not edited, is saved as it was.
        assertEquals("张明", row.get("realname").getAsString());
        assertTrue(texts(open(ResumeUpdateActivity.class, null).findViewById(android.R.id.content)).contains("3-5年"));

        // A user without a resume: the phone is prefilled, the cover and the personal fields are asked for.
        loginAs(3);
        ResumeUpdateActivity empty = open(ResumeUpdateActivity.class, null);
        // User 3 has no resume, so the phone comes from the account.
        assertEquals("13800000003", ((TextView) empty.findViewById(R.id.tv_phone)).getText().toString());
        empty.findViewById(R.id.btn_submit).performClick();
        // The cover is checked before any personal field.
        assertEquals("请上传封面图", toast());
        pickImage(empty, empty.findViewById(R.id.rl_cover));
        // The uploaded cover path starts with resume/3/3/resume_ for user 3, and the backend keeps
        // the file under that path.
        assertTrue(empty.coverUrl, empty.coverUrl.startsWith("resume/3/3/resume_") && backend.files.containsKey(empty.coverUrl));
        empty.findViewById(R.id.btn_submit).performClick();
        assertEquals("个人信息未填写完整", toast());
        // Coming from a company does not lift the personal-info check.
        ResumeUpdateActivity forCompany = open(ResumeUpdateActivity.class, new Intent().putExtra("is_from_company", true));
        forCompany.findViewById(R.id.btn_submit).performClick();
        assertEquals("个人信息未填写完整", toast());
        assertEquals(2, backend.table("resumes").size());
    }

    /** Lets the chat's typing timer run for the given real time. */
    private void typeFor(long millis) {
        // Works in 50 ms slices and rounds up: 2600 ms runs 52 slices, 50 ms runs one.
        for (long t = 0; t < millis; t += 50) {
            try {
                // Real time passes first, then idling the main looper runs the tasks the typing
                // timer has posted.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so a caller can still see the interruption after
                // the sleep was cut short.
                Thread.currentThread().interrupt();
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void assistantChatRepliesPastItsCannedListAndClearsOnPull() {
        loginAs(1);
        LlmChatActivity chat = open(LlmChatActivity.class, null);
        chat.findViewById(R.id.ll_bottom_job).performClick();
        LlmJobDialog job = (LlmJobDialog) ShadowDialog.getLatestDialog();
        job.ageEdit.setText("25");
        job.cityEdit.setText("苏州");
        // The first message is built from the dialog, with 男生 as the default gender plus the
        // entered age and city.
        job.okButton.performClick();
        assertEquals("男生，25岁，苏州，推荐进厂工作", chat.chatList.get(0).getContent());
        for (int i = 0; i < 6; i++) {
            chat.contentEdit.setText("第" + i + "条");
            chat.findViewById(R.id.tv_send).performClick();
        }
        // Each message adds two entries, the user's line and a reply, so the first request plus
        // six sends make 2 + 12 = 14.
        assertEquals(14, chat.chatList.size());
        typeFor(2600);
        // The seventh reply, at index 13, is the first canned suggestion again once typing ends.
        assertEquals(ArticleStrings.datingSuggestions[0], chat.chatList.get(13).getContent());
        // A down pull empties the whole chat.
        pull((PullToRefreshBase<?>) chat.findViewById(R.id.scroll_wrap), false);
        assertEquals(0, chat.chatList.size());
        chat.contentEdit.setText("你好");
        chat.findViewById(R.id.tv_send).performClick();
        typeFor(2600);
        // After clearing, the first reply is suggestion 0 again.
        assertEquals(ArticleStrings.datingSuggestions[0], chat.chatList.get(1).getContent());
        pull((PullToRefreshBase<?>) chat.findViewById(R.id.scroll_wrap), false);
        assertEquals(0, chat.chatList.size());

        // Clearing while a reply is still being typed stops the typing.
        chat.contentEdit.setText("在吗");
        chat.findViewById(R.id.tv_send).performClick();
        // Waits in 50 ms steps, at most 100 of them, until the reply has begun to type.
        for (int i = 0; i < 100 && chat.chatList.get(1).getContent().isEmpty(); i++) {
            typeFor(50);
        }
        // The reply is only partly typed at this point.
        assertTrue(chat.chatList.get(1).getContent().length() < ArticleStrings.datingSuggestions[0].length());
        pull((PullToRefreshBase<?>) chat.findViewById(R.id.scroll_wrap), false);
        // A full second after the pull the list stays empty, so the cleared chat's timer adds
        // nothing.
        typeFor(1000);
        assertEquals(0, chat.chatList.size());
    }
}
