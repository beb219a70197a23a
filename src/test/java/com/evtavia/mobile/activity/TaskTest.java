/*
 * Robolectric tests for the task area: the task tab of MainActivity, the task detail page with its
 * sign-up rules, the step-by-step result form, my tasks with earnings, and withdrawal. They use
 * SpreaderTaskTrainingTestBase for the opened main screen (main), tab(), row(), clickRow(),
 * pull(), toast() and the backend tables. Each test checks both what is drawn and what the backend
 * stored. The result-form tests start from resultForm(), which signs user 90 up for task 1 so that
 * a result row exists before the form opens. Users 90 and 91 differ in rights and records, so most
 * tests log in as one of them first.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ConsultDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.KefuDialog;
import app.ui.main.JobListFragment;
import app.ui.main.TaskFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentPageActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderApplyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIndexActivity;
import com.evtavia.mobile.activity.task.TaskBigImageActivity;
import com.evtavia.mobile.activity.task.TaskDetailActivity;
import com.evtavia.mobile.activity.task.TaskIndexActivity;
import com.evtavia.mobile.activity.task.TaskMyActivity;
import com.evtavia.mobile.activity.task.TaskResultActivity;
import com.evtavia.mobile.activity.task.TaskWithdrawActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The 任务 tab and the task pages: a task, its result form, my results and earnings, their withdrawal. */
public class TaskTest extends SpreaderTaskTrainingTestBase {

    private TaskFragment taskTab() {
        return (TaskFragment) tab(MainActivity.TAB_TASK);
    }

    /** The nested task list of the category row at the position. */
    private static ListView tasksOf(TaskFragment tab, int category) {
        // row() gives the category's row view, and its list_view child is the inner list of that
        // category's tasks. So row(tasksOf(tab, 2), 0) is the first task of the third category.
        return row(tab.taskList, category).findViewById(R.id.list_view);
    }

    private JsonObject result(int uid, int tid) {
        // Finds the task_results row matching both uid and tid, compared as strings. It is null
        // when the user has no result for the task, as the no-rights test checks.
        return row("task_results", "uid", String.valueOf(uid), "tid", String.valueOf(tid));
    }

    @Test
    public void taskTabListsCategoriesWithTheirTasksAndReloadsOnPull() {
        loginAs(90);
        TaskFragment tab = taskTab();
        String shown = texts(tab.getView());
        // A category title and its first task are joined by a newline, so these contains checks
        // also prove what follows each title.
        assertTrue(shown, shown.contains("轻任务\nAPP注册体验") && shown.contains("兼职赚钱\n周末促销员") && shown.contains("已报名120人"));
        // The referral entry's category has no title: its header is hidden; each task shows its kind.
        assertEquals(View.GONE, row(tab.taskList, 0).findViewById(R.id.tv_name).getVisibility());
        // The third task and the first task of the third category show different kind labels, so
        // the label comes from each task rather than from the category.
        TextView kind = row(tasksOf(tab, 2), 2).findViewById(R.id.tv_result_status);
        assertEquals(View.VISIBLE, kind.getVisibility());
        assertEquals("省钱", kind.getText().toString());
        assertEquals("兼职", ((TextView) row(tasksOf(tab, 2), 0).findViewById(R.id.tv_result_status)).getText().toString());

        // Removing category 3's tasks and pulling down leaves two task types. Emptying the table
        // and pulling again hides the whole list.
        backend.table("tasks").removeIf(t -> t.get("cate_id").getAsInt() == 3);
        pull(tab.refreshLayout, false);
        assertEquals(2, tab.taskTypes.size());
        backend.table("tasks").clear();
        pull(tab.refreshLayout, false);
        assertEquals(View.GONE, tab.taskList.getVisibility());
    }

    @Test
    public void aTaskOpensItsPageTheWebOrTheReferralPages() {
        loginAs(90);
        TaskFragment tab = taskTab();
        // The first task of category 1 opens the detail page with tid 1. The third task of
        // category 2 opens the web page with a token path. Category 0 is the referral entry: a
        // spreader gets the spreader index, and after is_spreader is set to 0 the same click gets
        // the apply page.
        clickRow(tasksOf(tab, 1), 0);
        Intent detail = nextStarted(main);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("tid", 0));
        clickRow(tasksOf(tab, 2), 2);
        Intent web = nextStarted(main);
        assertEquals("购物省钱返利", web.getStringExtra("web_title"));
        assertTrue(web.getStringExtra("web_url").startsWith("https://www.taskapp.example/u.php/Index/task/shop/token/"));
        clickRow(tasksOf(tab, 0), 0);
        assertEquals(SpreaderIndexActivity.class.getName(), started(main));
        YMApplication.getInstance().getUserInfo().setIs_spreader(0);
        clickRow(tasksOf(tab, 0), 0);
        assertEquals(SpreaderApplyActivity.class.getName(), started(main));
    }

    @Test
    public void taskTabLeadsToMyTasksTheAgentAndMyPage() {
        loginAs(90);
        TaskFragment tab = taskTab();
        // The tab's btn_withdraw goes to my tasks, not straight to the withdrawal screen.
        tab.getView().findViewById(R.id.btn_withdraw).performClick();
        assertEquals(TaskMyActivity.class.getName(), started(main));
        tab.getView().findViewById(R.id.ll_agent).performClick();
        assertEquals(AgentPageActivity.class.getName(), started(main));
        tab.getView().findViewById(R.id.iv_my).performClick();
        assertEquals(MyActivity.class.getName(), started(main));
        // The consult text carries clickable spans. The first span covers the agent phrase, and
        // its onClick, followed by settle(), opens the assistant dialog with the checked QR path.
        Spanned consult = (Spanned) tab.consultView.getText();
        ClickableSpan[] spans = consult.getSpans(0, consult.length(), ClickableSpan.class);
        assertEquals("找职场经纪人", consult.subSequence(consult.getSpanStart(spans[0]), consult.getSpanEnd(spans[0])).toString());
        spans[0].onClick(tab.consultView);
        settle();
        assertEquals("qr/assist1.png", ((AssistantDialog) ShadowDialog.getLatestDialog()).qrUrl);
    }

    @Test
    public void jobTabTaskEntryListsTasksAndLeadsToMyTasks() {
        loginAs(90);
        JobListFragment jobs = (JobListFragment) tab(MainActivity.TAB_JOB);
        // ll_student on the job tab starts TaskIndexActivity. Opening that intent lists three
        // categories together with their tasks.
        jobs.getView().findViewById(R.id.ll_student).performClick();
        Intent next = nextStarted(main);
        TaskIndexActivity index = open(TaskIndexActivity.class, next);
        String shown = texts(index.listView);
        assertTrue(shown, shown.contains("问卷调查") && shown.contains("外卖骑手兼职") && shown.contains("推广赚钱"));
        assertEquals(3, index.categories.size());
        index.findViewById(R.id.btn_withdraw).performClick();
        assertEquals(TaskMyActivity.class.getName(), started(index));
    }

    @Test
    public void taskPageShowsTheTaskAndMyState() {
        loginAs(90);
        TaskDetailActivity page = open(TaskDetailActivity.class, new Intent().putExtra("tid", 1));
        String shown = texts(page.findViewById(R.id.scroll_wrap));
        // The detail text joins title, reward, enroll count and category with newlines. For a task
        // the user has not joined, the button offers sign-up.
        assertTrue(shown, shown.contains("APP注册体验\n5元\n已报名120人\n轻任务") && shown.contains("新手\n简单")
                && shown.contains("任务说明\n下载APP并用手机号注册"));
        assertEquals("立即报名", page.actionButton.getText().toString());

        // My result of each task gives the button: to revise, in review, an ended task.
        assertEquals("任务结果待修改", open(TaskDetailActivity.class, new Intent().putExtra("tid", 2)).actionButton.getText().toString());
        // tid 3 with result_id 3 is in review, so its button is not clickable. Task 6 has ended
        // and is also not clickable. An unknown tid of 99 gives the not-found toast.
        TaskDetailActivity review = open(TaskDetailActivity.class, new Intent().putExtra("tid", 3).putExtra("result_id", 3));
        assertEquals("任务结果审核中", review.actionButton.getText().toString());
        assertFalse(review.actionButton.isClickable());
        TaskDetailActivity ended = open(TaskDetailActivity.class, new Intent().putExtra("tid", 6));
        assertEquals("已结束", ended.actionButton.getText().toString());
        assertFalse(ended.actionButton.isClickable());
        open(TaskDetailActivity.class, new Intent().putExtra("tid", 99));
        assertEquals("任务不存在", toast());
    }

    @Test
    public void signingUpMakesMyResultAndOpensItsForm() {
        loginAs(90);
        TaskDetailActivity page = open(TaskDetailActivity.class, new Intent().putExtra("tid", 1));
        // Sign-up creates a result with status 1 and raises task 1's enroll_num from 120 to 121.
        // It then starts the result form with that result_id and tid, and the button switches to
        // the awaiting-submission text.
        page.actionButton.performClick();
        settle();
        JsonObject result = result(90, 1);
        assertEquals(1, result.get("status").getAsInt());
        assertEquals(121, backend.table("tasks").get(0).get("enroll_num").getAsInt());
        Intent form = nextStarted(page);
        assertEquals(TaskResultActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(result.get("result_id").getAsInt(), form.getIntExtra("result_id", 0));
        assertEquals(1, form.getIntExtra("tid", 0));
        assertEquals("任务结果待提交", page.actionButton.getText().toString());
        // A submitted form puts the button in review.
        shadowOf(page).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals("任务结果审核中", page.actionButton.getText().toString());
    }

    @Test
    public void signUpRulesWithoutTaskRightsByConsultFormAndByAgent() {
        // No light-task rights: the agent dialog for opening them, no result.
        loginAs(91);
        TaskDetailActivity page = open(TaskDetailActivity.class, new Intent().putExtra("tid", 1));
        page.actionButton.performClick();
        settle();
        // The dialog title names the missing right, and no result row is made for user 91.
        assertEquals("开通轻任务权限", ((AssistantDialog) ShadowDialog.getLatestDialog()).titleText.getText().toString());
        assertNull(result(91, 1));

        // btn_click 1: the consult form of type 3 for the task, prefilled from the user.
        TaskDetailActivity parttime = open(TaskDetailActivity.class, new Intent().putExtra("tid", 3));
        parttime.actionButton.performClick();
        settle();
        // The form's name field is filled from user 91. A click with no WeChat id is refused with
        // a toast. With an id filled in, the consult is stored with type 3, node_id 3 (the task
        // id), the user's phone and uid 91.
        ConsultDialog form = (ConsultDialog) ShadowDialog.getLatestDialog();
        assertEquals("吴峰", form.nameInput.getText().toString());
        form.consultButton.performClick();
        assertEquals("请填写您的联系微信号", toast());
        form.weixinInput.setText("wufeng88");
        form.consultButton.performClick();
        settle();
        assertEquals("提交成功", toast());
        JsonObject consult = backend.table("consults").get(0);
        assertEquals("3", consult.get("type").getAsString());
        assertEquals("3", consult.get("node_id").getAsString());
        assertEquals("13800000091", consult.get("telphone").getAsString());
        assertEquals(91, consult.get("uid").getAsInt());

        // btn_click 0: the agent dialog; the consult link too; sharing ends at the absent WeChat.
        TaskDetailActivity agent = open(TaskDetailActivity.class, new Intent().putExtra("tid", 4));
        agent.actionButton.performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantDialog);
        // reset() clears the latest dialog, so the next check proves that ll_consult opened its
        // own assistant dialog rather than finding the earlier one.
        ShadowDialog.reset();
        agent.findViewById(R.id.ll_consult).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantDialog);
        agent.findViewById(R.id.ll_share).performClick();
        assertEquals("您还没有安装微信", shareToFriends());
    }

    /** The result form of task 1, opened as the sign-up button opens it. */
    private TaskResultActivity resultForm() {
        // Signing up through the button, rather than by writing a row, makes the form receive the
        // result_id from the intent the page really started.
        loginAs(90);
        TaskDetailActivity page = open(TaskDetailActivity.class, new Intent().putExtra("tid", 1));
        page.actionButton.performClick();
        settle();
        return open(TaskResultActivity.class, nextStarted(page));
    }

    @Test
    public void resultFormShowsTheStepsAndTheReasonForRevision() {
        TaskResultActivity form = resultForm();
        String shown = texts(form.resultList);
        // Each step is shown as its number, its text and its controls, in that order. A fresh
        // result has no answer yet, so no edit control appears.
        assertTrue(shown, shown.contains("第1步\n应用市场搜索并下载，注册时填写邀请码\n复制\n说明图"));
        assertTrue(shown, shown.contains("第2步\n填写您注册用的手机号\n点击输入文字内容"));
        assertTrue(shown, shown.contains("第3步\n上传注册成功页面截图\n示例图\n点击上传图片"));
        assertFalse(shown, shown.contains("修改"));

        // Result 1 of task 2 awaits revision: the fail reason is shown, and its stored answer
        // Q-1001 has edit and delete controls. Pairing task 1 with result_id 2 gives the
        // record-missing toast.
        TaskResultActivity revise = open(TaskResultActivity.class, new Intent().putExtra("tid", 2).putExtra("result_id", 1));
        assertEquals("编号不正确，请重新填写", revise.failReasonView.getText().toString());
        assertTrue(texts(revise.resultList).contains("Q-1001\n修改\n删除"));
        open(TaskResultActivity.class, new Intent().putExtra("tid", 1).putExtra("result_id", 2));
        assertEquals("记录不存在", toast());
    }

    @Test
    public void textAnswerIsStoredEditedAndDeleted() {
        TaskResultActivity form = resultForm();
        int resultId = result(90, 1).get("result_id").getAsInt();
        // Row 1 is step 2 (sid 2), and OK in its input dialog saves a task_answers row for this
        // result. Index 1 of the table is read because one answer row already exists, which the
        // size of 1 after deletion confirms.
        row(form.resultList, 1).findViewById(R.id.btn_input).performClick();
        EditTextDialog input = (EditTextDialog) ShadowDialog.getLatestDialog();
        input.editText.setText("13912345678");
        input.okButton.performClick();
        settle();
        JsonObject answer = backend.table("task_answers").get(1);
        assertEquals(resultId, answer.get("result_id").getAsInt());
        assertEquals(2, answer.get("sid").getAsInt());
        assertEquals("13912345678", answer.get("input_content").getAsString());
        assertTrue(texts(form.resultList).contains("13912345678\n修改\n删除"));

        // Edit reopens the dialog with the saved text, and OK overwrites the same row.
        row(form.resultList, 1).findViewById(R.id.tv_answer_edit).performClick();
        EditTextDialog edit = (EditTextDialog) ShadowDialog.getLatestDialog();
        assertEquals("13912345678", edit.editText.getText().toString());
        edit.editText.setText("13900000000");
        edit.okButton.performClick();
        settle();
        assertEquals("13900000000", backend.table("task_answers").get(1).get("input_content").getAsString());

        // Delete removes that row and leaves only the earlier one. The step shows its input prompt
        // again.
        row(form.resultList, 1).findViewById(R.id.tv_answer_delete).performClick();
        settle();
        assertEquals(1, backend.table("task_answers").size());
        assertTrue(texts(form.resultList).contains("第2步\n填写您注册用的手机号\n点击输入文字内容"));
    }

    @Test
    public void imageAnswerIsUploadedAndStoredUnderItsKey() throws Exception {
        TaskResultActivity form = resultForm();
        // Without the camera permission the picker asks for it; a refusal says why it is needed.
        row(form.resultList, 2).findViewById(R.id.btn_input).performClick();
        // Delivers a camera result of -1, which is PackageManager.PERMISSION_DENIED, under code
        // 1004. The toast explains why the camera is needed.
        form.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("调用拍摄功能需要授予摄像头权限", toast());

        // Drains the intents started so far, so that the later nextStarted call returns only what
        // the thumbnail click starts.
        while (nextStarted(form) != null) {
            // the permission request
        }
        // pickImage uploads the picture. The answer for sid 3 stores a key of the form
        // task/result/1/1/task_<digits>.png, and the backend holds a file under that key. Clicking
        // the thumbnail passes the same key as url.
        pickImage(form, row(form.resultList, 2).findViewById(R.id.btn_input));
        JsonObject answer = backend.table("task_answers").get(1);
        String key = answer.get("input_content").getAsString();
        assertEquals(3, answer.get("sid").getAsInt());
        assertTrue(key, key.matches("task/result/1/1/task_\\d+\\.png"));
        assertTrue(backend.files.containsKey(key));
        row(form.resultList, 2).findViewById(R.id.iv_answer_img).performClick();
        assertEquals(key, nextStarted(form).getStringExtra("url"));
    }

    @Test
    public void stepTextIsCopiedAndItsImageOpensFullSize() {
        TaskResultActivity form = resultForm();
        View step = row(form.resultList, 0);
        // Copy puts step 1's text on the clipboard, which clip() reads back, and shows a success
        // toast.
        step.findViewById(R.id.tv_copy).performClick();
        assertEquals("复制成功", toast());
        assertEquals("EV2024", clip());
        step.findViewById(R.id.iv_img).performClick();
        Intent big = nextStarted(form);
        assertEquals(TaskBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("task/step1.png", big.getStringExtra("url"));
    }

    @Test
    public void submitNeedsEveryAnswerAndPutsTheResultInReview() {
        TaskResultActivity form = resultForm();
        // With no answers, submit stops at step 2, the first step that takes input, and the form
        // stays open.
        form.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("请完成第2步", toast());
        assertFalse(form.isFinishing());
        JsonObject result = result(90, 1);
        // Answers for sid 2 and 3 are written straight into the table, bypassing the dialogs, so
        // the second submit finds every input step answered. result is not fetched again after
        // submit, so the status of 2 is read from the backend's own row object.
        for (String[] a : new String[][]{{"2", "13912345678"}, {"3", "task/result/1/1/task_1.png"}}) {
            JsonObject answer = new JsonObject();
            answer.add("result_id", result.get("result_id"));
            answer.addProperty("sid", Integer.parseInt(a[0]));
            answer.addProperty("input_content", a[1]);
            backend.table("task_answers").add(answer);
        }
        form.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("提交成功，等待审核", toast());
        assertEquals(2, result.get("status").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void bigImageDownloadEndsAtTheAbsentImageHost() {
        // bindDownloadService() makes the download service available to the activity. Because no
        // image host answers, settleUntil keeps settling until a toast exists, which must be the
        // failure text.
        bindDownloadService();
        TaskBigImageActivity image = open(TaskBigImageActivity.class, new Intent().putExtra("url", "task/step1.png"));
        image.findViewById(R.id.btn_download).performClick();
        settleUntil(() -> toast() != null);
        assertEquals("下载失败~", toast());
    }

    @Test
    public void myTasksShowEarningsAndResultsAndPageOn() {
        loginAs(90);
        TaskMyActivity my = open(TaskMyActivity.class, null);
        // The balance of 16.50 and the withdrawable 10.50 come from user 90's bills. Each list row
        // joins the task's fields and the user's status with newlines.
        assertEquals("16.50", my.balanceText.getText().toString());
        assertEquals("【其中 10.50 元可提现】", my.withdrawText.getText().toString());
        String shown = texts(my.listView);
        assertTrue(shown, shown.contains("周末促销员\n周末,日结\n150元/天\n已报名16人\n已提交待审核"));
        assertTrue(shown, shown.contains("春节拉新活动") && shown.contains("已完成") && shown.contains("问卷调查") && shown.contains("审核失败"));

        // Pulling up asks for the page after the last row; pulling down loads page one and the earnings again.
        pull(my.refreshLayout, true);
        // Pulling up sends last_id 1, the id of the last row, and gets the no-more toast with
        // three rows kept. Marking the first bill withdrawn and pulling down reloads the earnings:
        // 10.50 falls to 2.50, so that bill held 8.00.
        assertEquals("1", backend.lastParams.get("last_id"));
        assertEquals("没有更多数据了", toast());
        assertEquals(3, my.tasks.size());
        backend.table("task_bills").get(0).addProperty("withdrawn", 1);
        pull(my.refreshLayout, false);
        assertEquals(3, my.tasks.size());
        assertEquals("【其中 2.50 元可提现】", my.withdrawText.getText().toString());

        // Row 2 passes tid 2 and result_id 1 into the detail intent.
        clickRow(my.listView, 2);
        Intent page = nextStarted(my);
        assertEquals(2, page.getIntExtra("tid", 0));
        assertEquals(1, page.getIntExtra("result_id", 0));

        // User 91 has no results, so the empty view is shown with its text.
        loginAs(91);
        TaskMyActivity none = open(TaskMyActivity.class, null);
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());
        assertTrue(texts(none.emptyView).contains("暂无参与记录"));
    }

    @Test
    public void myTasksLeadToWithdrawalAndTheLogPages() {
        loginAs(90);
        TaskMyActivity my = open(TaskMyActivity.class, null);
        my.withdrawButton.performClick();
        assertEquals(TaskWithdrawActivity.class.getName(), started(my));
        String token = YMApplication.getInstance().getToken();
        // The two arrays are matched by index. Each button opens WebCommonActivity at the base URL
        // plus its path plus /token/<token>/uid/90.
        int[] links = {R.id.btn_log_withdraw, R.id.btn_log_balance, R.id.btn_log_bill};
        String[] urls = {"task/withdraw", "task/bill/type/1", "task/bill/type/0"};
        for (int i = 0; i < links.length; i++) {
            my.findViewById(links[i]).performClick();
            Intent web = nextStarted(my);
            assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://www.taskapp.example/u.php/Index/" + urls[i] + "/token/" + token + "/uid/90", web.getStringExtra("web_url"));
        }
    }

    @Test
    public void taskWithdrawalTakesTheOpenEarnings() {
        loginAs(90);
        TaskWithdrawActivity withdraw = open(TaskWithdrawActivity.class, null);
        // The form is filled from user 90's stored account and name, and coinView shows the 10.50
        // of open earnings. withdrawWith submits with a changed account.
        assertEquals("zhouting@example.com", withdraw.accountInput.getText().toString());
        assertEquals("周婷", withdraw.nameInput.getText().toString());
        assertEquals("10.50", withdraw.coinView.getText().toString());
        withdrawWith(withdraw, "zt@example.com", "周婷");
        assertTrue(withdraw.isFinishing());
        // get(1) is read because one withdrawal row already exists. bill_ids "1,2" lists the bills
        // whose open total is 10.50, and the second bill row is now marked withdrawn.
        JsonObject made = backend.table("task_withdrawals").get(1);
        assertEquals("zt@example.com", made.get("account").getAsString());
        assertEquals("10.50", made.get("money").getAsString());
        assertEquals("1,2", made.get("bill_ids").getAsString());
        assertEquals(1, backend.table("task_bills").get(1).get("withdrawn").getAsInt());

        // Nothing left: the next withdrawal is refused.
        TaskWithdrawActivity again = open(TaskWithdrawActivity.class, null);
        // With nothing left, coinView shows 0.00 and submit is refused with a toast. The service
        // link opens a KefuDialog.
        assertEquals("0.00", again.coinView.getText().toString());
        again.findViewById(R.id.btn_withdraw).performClick();
        settle();
        assertEquals("没有可提现的收入", toast());
        again.serviceView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KefuDialog);
    }

    @Test
    public void failedWithdrawCheckKeepsTheFormHidden() {
        loginAs(90);
        // An unknown token makes the withdraw check fail, so showWrap stays GONE and the withdraw
        // button is not shown.
        YMApplication.getInstance().setToken("expired");
        TaskWithdrawActivity withdraw = open(TaskWithdrawActivity.class, null);
        assertEquals(View.GONE, withdraw.showWrap.getVisibility());
        assertFalse(withdraw.findViewById(R.id.btn_withdraw).isShown());
    }
}
