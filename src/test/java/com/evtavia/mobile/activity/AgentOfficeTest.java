/*
 * Drives the agent's office screens from a logged-in user's side: the web home reached from the my
 * tab, the dashboard reached from MyActivity's agent block, and from there the counters, spreader
 * and task grants, withdrawal, moments, material, posters, the customer list, recruiting and
 * vlogs. Each test logs in as a uid, opens screens from the intents the previous screen started,
 * acts on views and dialogs, and lets requests finish with settle. It then checks both the shown
 * text and the rows in the backend tables. Reload tests change a table row first and then pull, or
 * pause and resume, so the new value can only come from a second request.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.common.JsBridge;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.agent.AWithdrawActivity;
import com.evtavia.mobile.activity.agent.AgentBannerActivity;
import com.evtavia.mobile.activity.agent.AgentCrmActivity;
import com.evtavia.mobile.activity.agent.AgentImageActivity;
import com.evtavia.mobile.activity.agent.AgentIndexActivity;
import com.evtavia.mobile.activity.agent.AgentIndexActivityOld;
import com.evtavia.mobile.activity.agent.AgentMomentActivity;
import com.evtavia.mobile.activity.agent.AgentMomentListActivity;
import com.evtavia.mobile.activity.agent.AgentRecruitActivity;
import com.evtavia.mobile.activity.agent.AgentVlogListActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AgentOfficeTest extends AgentAreaTest {

    /**
     * Holds the token returned by loginAs, so expected web URLs can embed the same token the app
     * sends.
     */
    private String token;

    /** The dashboard as an agent reaches it: MyActivity's agent block. */
    private AgentIndexActivityOld dashboard(int uid) {
        token = loginAs(uid);
        MyActivity my = open(MyActivity.class, null);
        // The click only starts an intent. open then builds the dashboard from that intent, so the
        // dashboard gets exactly the extras the block passed.
        my.findViewById(R.id.ll_block_agent).performClick();
        return open(AgentIndexActivityOld.class, nextStarted(my));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void agentHomeWebPageOpensFromMyTabAndItsCallOpensMoments() {
        token = loginAs(70);
        // Opens the main screen with no intent. The tab is tapped through its view's parent, and
        // settle lets the my page build its view before the block is looked up.
        MainActivity main = open(MainActivity.class, null);
        ((View) main.tabViews[MainActivity.TAB_MY].getParent()).performClick();
        settle();
        View block = main.pages[MainActivity.TAB_MY].getView().findViewById(R.id.ll_block_agent);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        AgentIndexActivity home = open(AgentIndexActivity.class, nextStarted(main));
        // The loaded URL must carry the token from this login and uid 70, which ties the web home
        // to the logged-in agent.
        assertEquals("https://www.agent-app.example/u.php/Agent/index/index/token/" + token + "/uid/70",
                shadowOf(home.webView).getLastLoadedUrl());
        // Calls the bridge directly, as the page's script would, with the action name. The moment
        // list is then expected as the next started activity.
        new JsBridge(home).callAndroid("pyq");
        settle();
        assertEquals(AgentMomentListActivity.class.getName(), started(home));
    }

    @Test
    public void dashboardShowsCountsFeedAndSummariesAndReloadsOnPull() {
        AgentIndexActivityOld office = dashboard(70);
        // These figures come from the seeded rows for uid 70. The feed check also needs one seeded
        // entry to be absent from the shown text.
        assertEquals("246.00", text(office, R.id.tv_balance));
        assertEquals("【未发放 125.50 元】", text(office, R.id.tv_withdraw));
        assertEquals("2", text(office, R.id.tv_spreader_num));
        assertEquals("1", text(office, R.id.tv_reg_num));
        assertEquals("14", text(office, R.id.tv_clue_num));
        String shown = texts(office.findViewById(R.id.scroll_wrap));
        // Passing the whole shown text as the message makes a failure print everything the scroll
        // view contains.
        assertTrue(shown, shown.contains("李娜 完成了面试") && shown.contains("十月总结") && !shown.contains("王强 注册了APP"));

        // Copies the first feed row so the new one has every field the page reads, and changes
        // only its content. The text appearing after the pull proves the feed was fetched again.
        JsonObject feed = backend.table("agent_feeds").get(0).deepCopy();
        feed.addProperty("content", "新客户报名");
        backend.table("agent_feeds").add(feed);
        pull(office.refreshLayout, true);
        assertTrue(texts(office.findViewById(R.id.scroll_wrap)).contains("新客户报名"));
    }

    @Test
    public void nonAgentIsRefusedTheDashboard() {
        // A non-agent still reaches the dashboard through the block. The refusal shows only as the
        // toast.
        dashboard(1);
        assertEquals("您还不是经纪人", toast());
    }

    @Test
    public void countersAndAddButtonsOpenTokenWebPages() {
        AgentIndexActivityOld office = dashboard(70);
        // The first counter's intent is checked in full. The others are checked by prefix, because
        // the token and uid follow the fixed part.
        office.findViewById(R.id.rl_clue_num).performClick();
        Intent page = nextStarted(office);
        assertEquals(WebCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("自媒体客资", page.getStringExtra("web_title"));
        assertEquals("https://www.agent-service.example/u.php/Agent/clue/index/token/" + token + "/uid/70", page.getStringExtra("web_url"));
        office.findViewById(R.id.rl_level_s).performClick();
        assertTrue(nextStarted(office).getStringExtra("web_url").startsWith("https://www.agent-service.example/u.php/Agent/customer/level/type/s/token/"));
        office.findViewById(R.id.btn_clue_add).performClick();
        page = nextStarted(office);
        assertEquals("自媒体客资【添加】", page.getStringExtra("web_title"));
        assertTrue(page.getStringExtra("web_url").startsWith("https://www.agent-service.example/u.php/Agent/clue/create/token/"));
    }

    @Test
    public void spreaderRightIsGrantedOncePerPhone() {
        AgentIndexActivityOld office = dashboard(70);
        // No settle follows the empty-field presses, because these toasts come before any request.
        // Phone is checked first, then the description.
        office.findViewById(R.id.btn_add_spreader).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_consult).performClick();
        assertEquals("手机号不能为空", toast());
        ((EditText) dialog.findViewById(R.id.et_weixin)).setText("13900000009");
        dialog.findViewById(R.id.btn_consult).performClick();
        assertEquals("推广人介绍不能为空", toast());
        ((EditText) dialog.findViewById(R.id.et_description)).setText("宿舍舍友");
        dialog.findViewById(R.id.btn_consult).performClick();
        settle();
        assertEquals("添加成功！", toast());
        // The count goes from 2 to 3 only if the dashboard refetches its counters after the grant.
        // The new row is at index 2, after the two seeded ones.
        assertEquals("3", text(office, R.id.tv_spreader_num));
        JsonObject row = backend.table("agent_spreaders").get(2);
        assertEquals("13900000009", row.get("telphone").getAsString());
        assertEquals(70, row.get("uid").getAsInt());

        // A second grant for the same phone must be refused, and the table must stay at 3 rows.
        office.findViewById(R.id.btn_add_spreader).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_weixin)).setText("13900000009");
        ((EditText) dialog.findViewById(R.id.et_description)).setText("again");
        dialog.findViewById(R.id.btn_consult).performClick();
        settle();
        assertEquals("该手机号已有推广权限", toast());
        assertEquals(3, backend.table("agent_spreaders").size());
    }

    @Test
    public void taskRightIsOpenedForAPhone() {
        AgentIndexActivityOld office = dashboard(70);
        office.findViewById(R.id.btn_add_task).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The task dialog checks only the phone, so one press with a phone number is enough to
        // open the right.
        dialog.findViewById(R.id.btn_consult).performClick();
        assertEquals("手机号不能为空", toast());
        ((EditText) dialog.findViewById(R.id.et_weixin)).setText("13900000008");
        dialog.findViewById(R.id.btn_consult).performClick();
        settle();
        assertEquals("开通成功！", toast());
        assertEquals("2", text(office, R.id.tv_task_person_num));
        // The new row is read at index 2, after the seeded rows.
        assertEquals("13900000008", backend.table("agent_task_persons").get(2).get("telphone").getAsString());
    }

    @Test
    public void withdrawTakesTheOpenBillsOnce() {
        AgentIndexActivityOld office = dashboard(70);
        office.findViewById(R.id.btn_balance_ti).performClick();
        // The withdraw button starts for a result. The same intent is later used to deliver the
        // result and to reopen the page.
        Intent intent = shadowOf(office).getNextStartedActivityForResult().intent;
        AWithdrawActivity withdraw = open(AWithdrawActivity.class, intent);
        // 125.50 is the unreleased amount the dashboard showed. The account field is filled from
        // an earlier withdrawal.
        assertEquals("125.50", text(withdraw, R.id.tv_coin));
        EditText account = withdraw.findViewById(R.id.et_account);
        assertEquals("zhao@alipay.example", account.getText().toString());
        withdraw.findViewById(R.id.tv_kefu).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("添加客服解决提现问题"));
        withdrawWith(withdraw, "zhao2@alipay.example", "赵某");
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // The new withdrawal at index 1 lists bills 2 and 3, and the bill at index 2 is marked as
        // withdrawn. Together they show the open bills are taken once.
        assertEquals("2,3", backend.table("agent_withdraws").get(1).get("bill_ids").getAsString());
        assertEquals(1, backend.table("agent_bills").get(2).get("is_withdraw").getAsInt());
        // Delivering RESULT_OK to the dashboard makes it reload, so the balance label drops to
        // zero.
        shadowOf(office).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("【可提现 0 元】", text(office, R.id.tv_withdraw));

        // Reopening shows 0.00 and the last account used. Pressing withdraw with nothing left is
        // refused with a toast.
        AWithdrawActivity again = open(AWithdrawActivity.class, intent);
        assertEquals("0.00", text(again, R.id.tv_coin));
        assertEquals("zhao2@alipay.example", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
        again.findViewById(R.id.btn_withdraw).performClick();
        settle();
        assertEquals("暂无可提现金额", toast());
    }

    @Test
    public void momentsListReloadsOnReturnAndOpensAMomentWithItsPictures() {
        AgentIndexActivityOld office = dashboard(70);
        office.findViewById(R.id.btn_circle_moment).performClick();
        // buildActivity and setup are used instead of open, so the test keeps the controller and
        // can pause and resume the list later.
        ActivityController<AgentMomentListActivity> controller = Robolectric.buildActivity(AgentMomentListActivity.class, nextStarted(office)).setup();
        settle();
        AgentMomentListActivity list = controller.get();
        assertTrue(texts(list.listView).contains("周末招聘会，欢迎报名"));
        // The added moment has type 0 and no pictures. It appears only if the list reloads on
        // resume.
        JsonObject moment = new JsonObject();
        moment.addProperty("mid", 3);
        moment.addProperty("moment_type", 0);
        moment.addProperty("content", "暂无配图的文案");
        backend.table("agent_moments").add(moment);
        controller.pause().resume();
        settle();
        assertTrue(texts(list.listView).contains("暂无配图的文案"));

        // Clicking position 0 opens the first moment. Its detail shows that text, with two
        // pictures in the recycler.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        AgentMomentActivity detail = open(AgentMomentActivity.class, nextStarted(list));
        assertEquals("今日岗位：电子厂普工，月薪6000起", text(detail, R.id.tv_text));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        detail.findViewById(R.id.btn_copy).performClick();
        assertEquals("今日岗位：电子厂普工，月薪6000起", clip());

        // Opening mid 3 directly shows the empty-picture view next to the moment's text.
        AgentMomentActivity empty = open(AgentMomentActivity.class, new Intent().putExtra("mid", 3));
        assertTrue(texts(empty.emptyView).contains("今日文案还未设置"));
        assertEquals("暂无配图的文案", text(empty, R.id.tv_text));
    }

    @Test
    public void momentPicturesDownloadEndsAtTheImageHost() {
        // Binds the download service first. settleUntil then keeps settling until the failure
        // toast shows.
        bindDownloadService();
        loginAs(70);
        AgentMomentActivity detail = open(AgentMomentActivity.class, new Intent().putExtra("mid", 2));
        detail.findViewById(R.id.btn_download).performClick();
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());
        // A failed picture counts down, so the download dialog closes.
        assertEquals(0, detail.picAdapter.pendingCount);
    }

    @Test
    public void materialShowsTheAgentLinkWhichIsCopiedAndSaved() {
        AgentIndexActivityOld office = dashboard(70);
        office.findViewById(R.id.btn_material).performClick();
        // The QR drawable is present without a download, and the WeChat block is hidden for the
        // agent's own material.
        AgentImageActivity material = open(AgentImageActivity.class, nextStarted(office));
        assertNotNull(((ImageView) material.findViewById(R.id.iv_qr)).getDrawable());
        assertEquals(View.GONE, material.findViewById(R.id.ll_wx).getVisibility());
        material.findViewById(R.id.btn_copy).performClick();
        assertEquals("https://www.app.example/download/agent/7001", clip());
        // The save toast is checked without settle, so saving the link image makes no request.
        material.findViewById(R.id.btn_download).performClick();
        assertEquals("保存成功", toast());

        // A spreader's material (from 1) carries the user's own link and the agent's WeChat image.
        loginAs(2);
        // With from set to 1 the page shows the WeChat block, and the copied link carries the
        // spreader's uid instead of the agent number.
        AgentImageActivity spreader = open(AgentImageActivity.class, new Intent().putExtra("from", 1));
        assertEquals(View.VISIBLE, spreader.findViewById(R.id.ll_wx).getVisibility());
        spreader.findViewById(R.id.btn_copy).performClick();
        assertEquals("https://www.app.example/download/spreader/2", clip());
    }

    @Test
    public void materialReloadsOnPullAndWeixinImageDownloadEndsAtTheImageHost() {
        bindDownloadService();
        loginAs(71);
        // Opened without a from extra, uid 71's material still shows the WeChat block.
        AgentImageActivity material = open(AgentImageActivity.class, null);
        assertEquals(View.VISIBLE, material.findViewById(R.id.ll_wx).getVisibility());
        // Changing the agent number and then pulling down (up false) proves the reload: the copied
        // link must carry 7009.
        backend.table("agents").get(1).addProperty("identifier", 7009);
        pull(material.refreshScroll, false);
        material.findViewById(R.id.btn_copy).performClick();
        assertEquals("https://www.app.example/download/agent/7009", clip());
        material.findViewById(R.id.btn_wx_download).performClick();
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());
    }

    @Test
    public void postersListAndSaveOrShowEmpty() {
        AgentIndexActivityOld office = dashboard(70);
        office.findViewById(R.id.btn_banner).performClick();
        Intent intent = nextStarted(office);
        // The poster intent carries from 0; the check uses -1 as its default so a missing extra
        // fails.
        assertEquals(0, intent.getIntExtra("from", -1));
        AgentBannerActivity banners = open(AgentBannerActivity.class, intent);
        ListView list = banners.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The success toast is checked without settle, so this save sends no request.
        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        assertEquals("下载成功~", toast());

        // With the banner table empty, reopening with the same intent must show the empty text.
        backend.table("agent_banners").clear();
        AgentBannerActivity none = open(AgentBannerActivity.class, intent);
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("暂无推广海报"));
    }

    @Test
    public void crmUsersPageByUidAndReloadOnReturn() {
        for (int i = 0; i < 10; i++) {
            // Adds ten copies of the first row, uids 100 to 109, named by index. Only the uid and
            // the name change.
            JsonObject user = backend.table("agent_crm").get(0).deepCopy();
            user.addProperty("uid", 100 + i);
            user.addProperty("weixin_name", "客户" + i);
            backend.table("agent_crm").add(user);
        }
        loginAs(70);
        ActivityController<AgentCrmActivity> controller = Robolectric.buildActivity(AgentCrmActivity.class, new Intent().putExtra("source", 0)).setup();
        settle();
        AgentCrmActivity crm = controller.get();
        // The first page stops at 10 rows and keeps uid 107 as the cursor. The pull at the end
        // appends the other 2, the last of which is the copy with uid 109.
        assertEquals(10, crm.crmList.size());
        assertEquals(107, crm.lastId);
        pull(crm.refreshScroll, true);
        assertEquals(12, crm.crmList.size());
        assertEquals("客户9", crm.crmList.get(11).getWeixin_name());
        // Resuming reloads from the first page, so the list drops back to 10 rows.
        controller.pause().resume();
        settle();
        assertEquals(10, crm.crmList.size());

        // Source 2 filters the list down to a single row.
        AgentCrmActivity fromDouyin = open(AgentCrmActivity.class, new Intent().putExtra("source", 2));
        assertEquals(1, fromDouyin.crmList.size());
        assertEquals("强子", fromDouyin.crmList.get(0).getWeixin_name());
    }

    @Test
    public void recruitImageAndAgentApplication() throws Exception {
        loginAs(3);
        AgentRecruitActivity recruit = open(AgentRecruitActivity.class, null);
        // The recruit image is checked through the model Glide was given, not the drawable.
        assertTrue(String.valueOf(glideModel(recruit.imageView)).endsWith("recruit/agent.jpg"));
        recruit.findViewById(R.id.btn_open).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_name), weixin = dialog.findViewById(R.id.et_weixin), phone = dialog.findViewById(R.id.et_telphone);
        assertEquals("王强", name.getText().toString());
        assertEquals("13800000003", phone.getText().toString());
        // The dialog starts with the name and phone filled in. With both empty the name message
        // wins, so name is checked before phone.
        dialog.findViewById(R.id.btn_consult).performClick();
        assertEquals("请填写您的联系微信号", toast());
        weixin.setText("wq_wx");
        phone.setText("");
        dialog.findViewById(R.id.btn_consult).performClick();
        assertEquals("请填写您的手机号", toast());
        name.setText("");
        dialog.findViewById(R.id.btn_consult).performClick();
        assertEquals("请填写您的称呼", toast());
        name.setText("王先生");
        phone.setText("13800000003");
        dialog.findViewById(R.id.btn_consult).performClick();
        settle();
        assertEquals("提交成功", toast());
        JsonObject row = backend.table("consults").get(0);
        // The stored consult has type 0 and the WeChat id typed in.
        assertEquals("0", row.get("type").getAsString());
        assertEquals("wq_wx", row.get("weixin").getAsString());

        // With no recruit setting, opening the page only shows the toast.
        backend.table("agent_recruit").clear();
        open(AgentRecruitActivity.class, null);
        assertEquals("没有配置", toast());
    }

    @Test
    public void vlogsReloadOnReturnCopyTextAndDownloadToTheImageHost() {
        bindDownloadService();
        loginAs(70);
        // A controller again, so a pause and resume can show the changed content.
        ActivityController<AgentVlogListActivity> controller = Robolectric.buildActivity(AgentVlogListActivity.class, null).setup();
        settle();
        AgentVlogListActivity vlogs = controller.get();
        ListView list = vlogs.findViewById(R.id.lv_circle);
        assertTrue(texts(list).contains("探访松江电子厂宿舍") && texts(list).contains("2023-11-02"));
        backend.table("agent_vlogs").get(1).addProperty("content", "面试技巧（新）");
        controller.pause().resume();
        settle();
        assertTrue(texts(list).contains("面试技巧（新）"));

        list.getChildAt(0).findViewById(R.id.btn_copy).performClick();
        assertEquals("探访松江电子厂宿舍", clip());
        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        // Waits until every pending download has ended, then expects the failure toast and no
        // downloads left.
        settleUntil(() -> vlogs.pendingDownloads == 0);
        assertEquals("下载失败~", toast());
        assertEquals(0, vlogs.pendingDownloads);
    }
}
