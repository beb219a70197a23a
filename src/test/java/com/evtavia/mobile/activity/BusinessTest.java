/*
 * Robolectric tests of the business and develop screens, run against the backend tables that
 * AgentAreaTest exposes. Each test logs in, opens an activity or a main tab, and drives its views
 * with clicks and pulls. It then checks the shown text, the started intents, the toasts and the
 * rows that the backend tables hold afterwards. The tab helper stores the opened MainActivity and
 * the login token in fields, so a test can later reach the fragment in main.pages or build an
 * expected URL from the token. WeChat calls are routed through a reflective proxy, so mini-program
 * launches can be inspected even though WeChat reports itself absent.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.main.BusinessFragment;
import app.ui.main.DevelopFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.business.BusinessDetailActivity;
import com.evtavia.mobile.activity.business.BusinessIndexActivity;
import com.evtavia.mobile.activity.business.BusinessMaterialActivity;
import com.evtavia.mobile.activity.business.BusinessMyActivity;
import com.evtavia.mobile.activity.business.BusinessProductActivity;
import com.evtavia.mobile.activity.business.BusinessWithdrawActivity;
import com.evtavia.mobile.activity.business.DevelopDetailActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BusinessTest extends AgentAreaTest {

    /**
     * Set only by tab(). Tests that open a tab read its fragment and its started intents through
     * this field; tests that open an activity directly leave it unused.
     */
    private MainActivity main;
    /**
     * Token returned by loginAs(1) inside tab(). The recruit test builds its expected web URL from
     * it, so the value must come from the same login that opened the screen.
     */
    private String token;

    /**
     * Logs in as user 1, opens MainActivity and clicks the parent of tabViews[index] rather than
     * the view itself. After settle() it returns the root view of pages[index], which is the
     * fragment the tests inspect.
     */
    private View tab(int index) {
        token = loginAs(1);
        main = open(MainActivity.class, null);
        ((View) main.tabViews[index].getParent()).performClick();
        settle();
        return main.pages[index].getView();
    }

    /** The items of one business type row of the 业务 tab. */
    private static ListView items(View tab, int type) {
        // The outer list holds one row per business type. getChildAt(type) picks that row by
        // laid-out position, so type 0 is the first type, and the nested R.id.list_view inside the
        // row holds that type's items.
        return ((ListView) tab.findViewById(R.id.list_view)).getChildAt(type).findViewById(R.id.list_view);
    }

    /** A WeChat API that keeps what the app sends and answers as when WeChat is not installed. */
    private static IWXAPI absentWeixin(List<Object> sent) {
        // A dynamic proxy implementing every IWXAPI method. sendReq appends its request to sent,
        // any method returning boolean answers false (so a check for an installed WeChat reads
        // false), and every other method returns null.
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) sent.add(args[0]);
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    public void businessTabListsTypesWithItemsAndReloadsOnPull() {
        View tab = tab(MainActivity.TAB_BUSINESS);
        String shown = texts(tab);
        assertTrue(shown, shown.contains("热门生意") && shown.contains("社区团购站点") && shown.contains("快递代收点")
                && shown.contains("合作招募") && shown.contains("职场经纪人招募"));
        // Renames the second business in the backend. The pull with false refreshes, unlike the
        // pull with true in the products test, which loads the next page. Only the new title may
        // appear afterwards, and the type count staying at 2 shows the refresh replaced the rows
        // instead of appending to them.
        backend.table("businesses").get(1).addProperty("title", "快递驿站");
        pull(((BusinessFragment) main.pages[MainActivity.TAB_BUSINESS]).refreshLayout, false);
        shown = texts(tab);
        assertTrue(shown, shown.contains("快递驿站") && !shown.contains("快递代收点"));
        assertEquals(2, ((BusinessFragment) main.pages[MainActivity.TAB_BUSINESS]).businessTypes.size());

        // Each header button starts exactly one activity; started(main) is compared with the class
        // name of what it launched.
        tab.findViewById(R.id.iv_my).performClick();
        assertEquals(MyActivity.class.getName(), started(main));
        tab.findViewById(R.id.btn_manage).performClick();
        assertEquals(BusinessMyActivity.class.getName(), started(main));
    }

    @Test
    public void businessIndexScreenListsTheSameTypes() {
        // Nothing starts this twin of the 业务 tab; it opens by its manifest entry.
        loginAs(1);
        BusinessIndexActivity index = open(BusinessIndexActivity.class, null);
        String shown = texts(index.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("热门生意") && shown.contains("社区团购站点") && shown.contains("职场经纪人招募"));
    }

    @Test
    public void emptyBusinessListShowsNone() {
        // With no business types the tab has no rows, so pg_view shows its empty-state text
        // instead.
        backend.table("business_types").clear();
        assertTrue(texts(tab(MainActivity.TAB_BUSINESS).findViewById(R.id.pg_view)).contains("暂无"));
    }

    @Test
    public void recruitItemOpensTheAgentRecruitWebPage() {
        View tab = tab(MainActivity.TAB_BUSINESS);
        // Row 1 is the recruitment type. Its first item opens WebCommonActivity with a URL that
        // carries the login token and uid 1, which is why tab() keeps the token.
        ListView recruit = items(tab, 1);
        recruit.performItemClick(recruit.getChildAt(0), 0, 0);
        Intent page = nextStarted(main);
        assertEquals(WebCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.jobsite.example/u.php/Index/cooperate/agent/token/" + token + "/uid/1", page.getStringExtra("web_url"));
    }

    @Test
    public void itemDetailShowsItsNodesAndConsultFormIsSent() {
        View tab = tab(MainActivity.TAB_BUSINESS);
        // The first item of the first type starts the detail screen, and nextStarted(main) hands
        // the exact intent the list sent to open().
        items(tab, 0).performItemClick(items(tab, 0).getChildAt(0), 0, 0);
        BusinessDetailActivity detail = open(BusinessDetailActivity.class, nextStarted(main));
        String shown = texts(detail.findViewById(R.id.scroll_wrap));
        assertTrue(shown, shown.contains("社区团购站点") && shown.contains("提供货源和系统") && shown.contains("￥3000")
                && shown.contains("已报名26人") && shown.contains("每天两小时，收入稳定"));
        assertEquals("咨询开通", detail.consultButton.getText().toString());

        // The consult form pre-fills the name from the logged-in account but leaves the WeChat
        // field empty. The first submit only toasts, and the second stores a consults row with
        // type 1, node 1 and user 1's phone number.
        detail.consultButton.performClick();
        settle();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText name = form.findViewById(R.id.et_name), weixin = form.findViewById(R.id.et_weixin);
        assertEquals("张明", name.getText().toString());
        form.findViewById(R.id.btn_consult).performClick();
        assertEquals("请填写您的联系微信号", toast());
        weixin.setText("zm_wx");
        form.findViewById(R.id.btn_consult).performClick();
        settle();
        assertEquals("提交成功", toast());
        JsonObject row = backend.table("consults").get(0);
        assertEquals("1", row.get("type").getAsString());
        assertEquals("1", row.get("node_id").getAsString());
        assertEquals("13800000001", row.get("telphone").getAsString());
    }

    @Test
    public void itemWithoutConsultOnlyHintsTheAgentAndShareEndsWithoutWeixin() {
        loginAs(1);
        // Business 2 is opened straight from a bid extra. Its button only shows a hint dialog, and
        // after settling no consults row exists.
        BusinessDetailActivity detail = open(BusinessDetailActivity.class, new Intent().putExtra("bid", 2));
        assertEquals("联系经纪人", detail.consultButton.getText().toString());
        detail.consultButton.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请在微信联系您的专属职场经纪人"));
        settle();
        assertTrue(backend.table("consults").isEmpty());

        // Share opens a list dialog whose first entry targets WeChat. No proxy is set here, and
        // with WeChat absent in the test environment the app toasts the not-installed message.
        detail.findViewById(R.id.ll_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        board.getListView().performItemClick(null, 0, 0);
        assertEquals("您还没有安装微信", toast());
    }

    @Test
    public void myBusinessesShowIncomeAndOpenTheirWebPages() {
        loginAs(1);
        BusinessMyActivity my = open(BusinessMyActivity.class, null);
        // The withdrawable 75.50 is user 1's seeded business income; the withdraw test drains it
        // to 0.00.
        assertTrue(texts(my.findViewById(R.id.tv_withdraw)).contains("【其中 75.50 元可提现】"));
        ListView list = my.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The two joined businesses differ in their buttons: the first shows products, and the
        // second hides training.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_product).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.btn_train).getVisibility());
        first.findViewById(R.id.btn_order).performClick();
        // The order and bill URLs carry the bid of their row (1 and 2), followed by the token.
        assertTrue(nextStarted(my).getStringExtra("web_url").startsWith("https://www.portal.example/u.php/Business/order/index/bid/1/token/"));
        second.findViewById(R.id.btn_bill).performClick();
        assertTrue(nextStarted(my).getStringExtra("web_url").startsWith("https://www.portal.example/u.php/Index/business/bill/bid/2/token/"));
        my.findViewById(R.id.btn_log_withdraw).performClick();
        assertEquals("提现列表", nextStarted(my).getStringExtra("web_title"));

        // With no joins, a freshly opened screen shows the empty text rather than a list.
        backend.table("business_joins").clear();
        BusinessMyActivity none = open(BusinessMyActivity.class, null);
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("暂没有开通项目"));
    }

    @Test
    public void productsPageByPidAndOpenTheirDetailAndMaterial() {
        // Ten copies of the first product keep its bid and get pids 10–19. The list orders by
        // ascending pid, which the children below confirm. Page one is pids 1, 2 and 10–17, which
        // is 10 rows. Loading more adds 18 and 19, so the row titled with index 9 appears only
        // after that pull, and refreshing drops back to 10 rows.
        for (int i = 0; i < 10; i++) {
            JsonObject product = backend.table("business_products").get(0).deepCopy();
            product.addProperty("pid", 10 + i);
            product.addProperty("title", "产品" + i);
            backend.table("business_products").add(product);
        }
        loginAs(1);
        BusinessMyActivity my = open(BusinessMyActivity.class, null);
        ((ListView) my.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.btn_product).performClick();
        BusinessProductActivity products = open(BusinessProductActivity.class, nextStarted(my));
        ListView list = products.findViewById(R.id.list_view);
        assertEquals(10, list.getAdapter().getCount());
        pull(products.findViewById(R.id.scroll_wrap), true);
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(texts(list).contains("产品9") && !texts(list).contains("代收服务"));
        pull(products.findViewById(R.id.scroll_wrap), false);
        assertEquals(10, list.getAdapter().getCount());

        // After the refresh, child 0 is pid 1 and child 1 is pid 2. Detail opens a web URL for pid
        // 2, and material passes pid 1 as an int extra.
        list.getChildAt(1).findViewById(R.id.btn_detail).performClick();
        assertTrue(nextStarted(products).getStringExtra("web_url").startsWith("https://www.portal.example/u.php/Business/product/detail/pid/2/token/"));
        list.getChildAt(0).findViewById(R.id.btn_material).performClick();
        assertEquals(1, nextStarted(products).getIntExtra("pid", 0));

        // Opened directly with bid 2 and an empty url_product, the screen shows that business's
        // single product. Once bid-2 rows are deleted, it shows the empty text.
        BusinessProductActivity none = open(BusinessProductActivity.class, new Intent().putExtra("bid", 2).putExtra("url_product", ""));
        assertEquals(1, ((ListView) none.findViewById(R.id.list_view)).getAdapter().getCount());
        backend.table("business_products").removeIf(p -> p.get("bid").getAsInt() == 2);
        none = open(BusinessProductActivity.class, new Intent().putExtra("bid", 2).putExtra("url_product", ""));
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("项目暂无产品信息"));
    }

    @Test
    public void materialShowsPicturesCopiesSavesAndDownloadEndsAtTheImageHost() {
        // Binds the download service first, because the download button below goes through it.
        bindDownloadService();
        loginAs(1);
        BusinessMaterialActivity material = open(BusinessMaterialActivity.class, new Intent().putExtra("pid", 1));
        assertTrue(texts(material.findViewById(R.id.scroll_wrap)).contains("产地直发，次日达"));
        assertNotNull(((ImageView) material.findViewById(R.id.iv_qr)).getDrawable());
        ListView pics = material.findViewById(R.id.list_view);
        assertEquals(2, pics.getAdapter().getCount());
        material.findViewById(R.id.btn_copy).performClick();
        assertEquals("产地直发，次日达", clip());
        // The save control has no id here. It is reached as the second-to-last child of the
        // picture list's parent, so reordering that container moves what this click hits.
        ViewGroup content = (ViewGroup) pics.getParent();
        content.getChildAt(content.getChildCount() - 2).performClick();
        assertEquals("保存成功", toast());
        pics.getChildAt(0).findViewById(R.id.btn_download).performClick();
        // The download reports asynchronously, so the test settles until the failure toast appears
        // and then confirms it.
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());

        // Product 2 has no promotional pictures, so pg_view shows the empty text.
        BusinessMaterialActivity none = open(BusinessMaterialActivity.class, new Intent().putExtra("pid", 2));
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("暂无推广图"));
    }

    @Test
    public void withdrawTakesTheOpenBusinessIncome() {
        loginAs(1);
        BusinessMyActivity my = open(BusinessMyActivity.class, null);
        my.findViewById(R.id.btn_balance_ti).performClick();
        BusinessWithdrawActivity withdraw = open(BusinessWithdrawActivity.class, nextStarted(my));
        assertTrue(texts(withdraw.findViewById(R.id.tv_coin)).contains("75.50"));
        // withdrawWith fills in the account and name and submits. The screen then finishes, the
        // stored withdrawal takes the whole 75.50, and a newly opened my-business screen shows
        // 0.00 left.
        withdrawWith(withdraw, "zm@alipay.example", "张明");
        assertTrue(withdraw.isFinishing());
        assertEquals("75.50", backend.table("business_withdraws").get(0).get("money").getAsString());
        BusinessMyActivity after = open(BusinessMyActivity.class, null);
        assertTrue(texts(after.findViewById(R.id.tv_withdraw)).contains("【其中 0.00 元可提现】"));
    }

    @Test
    public void developSquareShowsGroupsAndJumpsToTheMiniProgram() {
        View tab = tab(MainActivity.TAB_DEVELOP);
        String shown = texts(tab);
        assertTrue(shown, shown.contains("餐饮赛道") && shown.contains("烘焙品牌社群") && !shown.contains("电子厂求职群")
                && shown.contains("查看所有(2个)品类赛道交流社群>>"));
        DevelopFragment develop = (DevelopFragment) main.pages[MainActivity.TAB_DEVELOP];
        List<Object> sent = new ArrayList<>();
        // The proxy replaces jumpHelper.api after the fragment is built, so the confirm dialog's
        // OK records a WXLaunchMiniProgram.Req even though the proxy reports WeChat absent.
        develop.jumpHelper.api = absentWeixin(sent);
        // The grid item at position 1 launches a path with cid=4. The "more" link below launches
        // the circle business page, recorded as the second request.
        develop.techGrid.performItemClick(develop.techGrid.getChildAt(1), 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("跳转至小程序"));
        confirm.findViewById(R.id.flat_dialog_ok_btn).performClick();
        assertTrue(((WXLaunchMiniProgram.Req) sent.get(0)).path.startsWith("/pages/index/index?cid=4&aid=1"));
        tab.findViewById(R.id.tv_more_business).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.flat_dialog_ok_btn).performClick();
        assertTrue(((WXLaunchMiniProgram.Req) sent.get(1)).path.startsWith("/pages/circle/business/business?aid=1"));
    }

    @Test
    public void developDetailShowsItsPageAndJoinLaunchesTheMiniProgramForItsCircle() {
        loginAs(1);
        JsonObject circle = backend.table("develop_circles").get(2);
        // These extras are the ones a tapped circle would send. The web view loads the circle's
        // own url, and the join button shows the circle's price.
        Intent intent = new Intent().putExtra("title", circle.get("name").getAsString()).putExtra("url", circle.get("url").getAsString())
                .putExtra("price", circle.get("price").getAsString()).putExtra("status", 0).putExtra("cid", 3);
        DevelopDetailActivity detail = open(DevelopDetailActivity.class, intent);
        assertEquals("https://www.app.example/develop/3", shadowOf(detail.webView).getLastLoadedUrl());
        View join = detail.findViewById(R.id.btn_consult);
        assertTrue(texts(join).contains("立即加入社群 ￥199"));
        join.performClick();
        List<Object> sent = new ArrayList<>();
        // The proxy is set after the join click but before the confirm, so the only request
        // recorded is the one the confirm sends for cid 3.
        detail.shareHelper.api = absentWeixin(sent);
        ShadowDialog.getLatestDialog().findViewById(R.id.flat_dialog_ok_btn).performClick();
        assertTrue(((WXLaunchMiniProgram.Req) sent.get(0)).path.startsWith("/pages/index/index?cid=3&aid=1"));
    }
}
