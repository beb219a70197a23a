/*
 * Drives the mall screens under Robolectric against the tables of the test base's backend object,
 * checking shown text, stored settings and the intents or dialogs each tap produces. Most tests
 * seed or clear backend tables first and then open a screen, because the screens read those tables
 * as they open. Started intents are read one at a time through nextStarted or started, so each
 * tap's intent has to be taken before the next tap is checked, or a later assertion reads an
 * earlier screen. pull drives a list's refresh (false) or its next page (true), and
 * backend.lastParams exposes the last request's parameters for checking paging.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import app.common.AppSettings;
import app.main.fragment.MallHomeFragment2;
import app.ui.dialog.KefuDialog;
import app.ui.dialog.MallCategoryDialog;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.auth.LoginActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.mall.CartListActivity;
import com.evtavia.mobile.activity.mall.MallBargainListActivity;
import com.evtavia.mobile.activity.mall.MallCheckoutActivity;
import com.evtavia.mobile.activity.mall.MallIndexActivity;
import com.evtavia.mobile.activity.mall.MallProductListActivity;
import com.evtavia.mobile.activity.mall.MallSearchActivity;
import com.evtavia.mobile.activity.mall.pack.MallPackDetailActivity;
import com.evtavia.mobile.activity.mall.pack.MallPackIndexActivity;
import com.google.gson.JsonObject;

import app.state.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall's pages: the 商城 tab, search, product lists, bargains, packs and customer service. */
public class MallTest extends AppTest {

    /**
     * Clicks the parent of the mall tab's view rather than the tab view itself. It then settles
     * before returning the page stored at TAB_MALL, so callers read a fragment whose views have
     * already been filled.
     */
    private MallHomeFragment2 mallTab() {
        MainActivity main = open(MainActivity.class, null);
        ((View) main.tabViews[MainActivity.TAB_MALL].getParent()).performClick();
        settle();
        return (MallHomeFragment2) main.pages[MainActivity.TAB_MALL];
    }

    /**
     * Returns 0 when the intent has no pid extra, so a screen started without a product id
     * compares as 0 instead of throwing.
     */
    private static int pidOf(Intent intent) {
        return intent.getIntExtra("pid", 0);
    }

    @Test
    public void mallTabShowsHomeFromBackendAndOpensItsEntries() {
        loginAs(1);
        MallHomeFragment2 mall = mallTab();
        // All text in the fragment's view tree is joined into one string, which is also passed as
        // the failure message so a miss prints what was on screen. The final clause of the next
        // check makes sure the sold-count prefix is not written twice.
        String shown = texts(mall.getView());
        // Liked products, the sections with their products, the youpin rows.
        assertTrue(shown, shown.contains("全价成猫粮 2kg") && shown.contains("猫咪卫衣") && shown.contains("零食")
                && shown.contains("冻干鸡肉粒 100g") && shown.contains("精选鸡肉") && shown.contains("已售150") && !shown.contains("已售已售"));
        // The hot search terms from the home response end up in AppSettings as one comma-joined
        // string, which the search screen later splits into tags.
        assertEquals("猫粮,猫砂,冻干", AppSettings.getInstance().getMallSearchHot());
        // The bargain entry is visible here because the bargains table is seeded; the next test
        // clears it and expects GONE.
        assertEquals(View.VISIBLE, mall.bargainView.getVisibility());

        // performItemClick with a null view calls the grid's item listener directly. Position 2,
        // the third recommendation, opens pid 8.
        mall.recGridView.performItemClick(null, 2, 0);
        assertEquals(8, pidOf(nextStarted(mall.getActivity())));
        // The second banner (click position 2) opens its product.
        ViewPager pager = (ViewPager) mall.banner.getChildAt(0);
        pager.getChildAt(1).performClick();
        assertEquals(8, pidOf(nextStarted(mall.getActivity())));
        // A youpin row of type 1 opens nothing; type 0 opens its product.
        mall.brandListView.performItemClick(null, 1, 0);
        // nextStarted returns null when nothing new was started, and that is how the type-1 row is
        // shown to open nothing.
        assertNull(nextStarted(mall.getActivity()));
        mall.brandListView.performItemClick(null, 0, 0);
        assertEquals(1, pidOf(nextStarted(mall.getActivity())));
        mall.cateGridView.performItemClick(null, 3, 0);
        // Categories are passed on as cate_id, not pid. The fourth category has id 12.
        assertEquals(12, nextStarted(mall.getActivity()).getIntExtra("cate_id", 0));

        mall.bargainView.performClick();
        // started yields only the class name of the next started screen; it is used for entries
        // whose extras are not checked.
        assertEquals(MallBargainListActivity.class.getName(), started(mall.getActivity()));
        mall.searchLayout.performClick();
        assertEquals(MallSearchActivity.class.getName(), started(mall.getActivity()));
        mall.cartLayout.performClick();
        assertEquals(CartListActivity.class.getName(), started(mall.getActivity()));
        mall.kefuLayout.performClick();
        // Customer service opens a dialog in place, not a new screen, so the latest shown dialog
        // is checked instead of an intent.
        assertTrue(ShadowDialog.getLatestDialog() instanceof KefuDialog);
    }

    @Test
    public void homeWithoutBargainsHidesTheEntryAndEmptyListsKeepWhatIsShown() {
        // Clearing the table before the tab opens means the home response carries no bargains.
        backend.table("bargains").clear();
        MallHomeFragment2 mall = mallTab();
        assertEquals(View.GONE, mall.bargainView.getVisibility());
        // Logged out, the cart button opens the login screen only.
        while (nextStarted(mall.getActivity()) != null) ;
        mall.cartLayout.performClick();
        assertEquals(LoginActivity.class.getName(), started(mall.getActivity()));
        // Nothing is queued after the login screen, so a logged-out cart tap does not open the
        // cart as well.
        assertNull(nextStarted(mall.getActivity()));

        // A pull with no liked products keeps the recommendations; no banners hide the banner.
        backend.table("mall_banners").clear();
        // Every product is marked unliked, so the refreshed home has no liked products to
        // recommend.
        for (JsonObject p : backend.table("products")) p.addProperty("is_like", 0);
        // With false, pull refreshes from the top instead of loading a further page.
        pull(mall.refreshLayout, false);
        // The three recommendations loaded on opening are still there after the empty refresh; an
        // empty liked list does not wipe them.
        assertEquals(3, mall.recommendProducts.size());
        assertEquals(View.GONE, mall.banner.getVisibility());
    }

    @Test
    public void searchOpensListAndKeepsTypedKeywordOnceAndClears() {
        // AppSettings is initialised here because settings are written before any screen has
        // opened.
        AppSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().setMallSearchHot("猫粮,猫砂");
        MallSearchActivity search = open(MallSearchActivity.class, null);
        search.findViewById(R.id.tv_search).performClick();
        // An empty keyword only shows a toast, and the null check after it proves no list was
        // started.
        assertEquals(search.getString(R.string.keyword_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(search));

        EditText input = search.findViewById(R.id.et_search);
        input.setText("猫粮");
        search.findViewById(R.id.tv_search).performClick();
        // The typed word reaches the product list as the keyword extra.
        assertEquals("猫粮", nextStarted(search).getStringExtra("keyword"));
        search.findViewById(R.id.tv_search).performClick();
        // The same word is searched a second time and its intent is taken. The recent list still
        // holds one entry afterwards, so a repeated keyword is stored once.
        nextStarted(search);
        assertEquals(1, AppSettings.getInstance().getMallSearchRecent().size());
        // A hot tag searches without being saved.
        search.hotTags.getChildAt(1).performClick();
        // Hot tag child 1 is the second term of the "猫粮,猫砂" string written above. The recent count
        // staying at 1 shows that hot tags are not saved.
        assertEquals("猫砂", nextStarted(search).getStringExtra("keyword"));
        assertEquals(1, AppSettings.getInstance().getMallSearchRecent().size());

        search.findViewById(R.id.iv_recent_delete).performClick();
        assertEquals(0, AppSettings.getInstance().getMallSearchRecent().size());
        // Clearing recent searches empties the stored list and also hides its tag area.
        assertEquals(View.GONE, search.recentTags.getVisibility());
    }

    @Test
    public void productListPagesByWeightAndSwitchesCategory() {
        // Ten copies of the first product are added, with pids 100 to 109 and weights 200 to 209.
        // The asserted order shows the first page holds ten, highest weight first, so copy 9
        // (weight 209) leads.
        for (int i = 0; i < 10; i++) {
            JsonObject p = backend.table("products").get(0).deepCopy();
            p.addProperty("pid", 100 + i);
            p.addProperty("weight", 200 + i);
            p.addProperty("name", "主粮试吃 " + i);
            backend.table("products").add(p);
        }
        MallProductListActivity list = open(MallProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallProductListActivity.class).putExtra("cate_id", 1));
        assertEquals(10, list.products.size());
        assertEquals("主粮试吃 9", list.products.get(0).getName());
        pull(list.refreshScrollView, true);
        // Loading more sends the smallest weight shown so far as last_id: 200, from copy 0. The
        // list therefore pages by weight, not by pid.
        assertEquals("200", backend.lastParams.get("last_id"));
        String shown = texts(list.productListView);
        assertTrue(shown, shown.contains("全价成猫粮 2kg") && shown.contains("猫粮定期购"));
        // The second page appends the remaining two products of the category, 10 + 2 = 12.
        // Position 11, the last row, is pid 4.
        assertEquals(12, list.products.size());
        list.productListView.performItemClick(null, 11, 0);
        assertEquals(4, pidOf(nextStarted(list)));

        // The category strip: 猫砂猫厕 (cid 4), first page again.
        list.cateGridView.performItemClick(null, 5, 0);
        settle();
        // Switching category goes back to the first page. The list is replaced by that category's
        // two products and is not appended to the twelve.
        assertEquals(2, list.products.size());
        assertEquals("豆腐猫砂 6L", list.products.get(0).getName());
    }

    @Test
    public void keywordWithoutResultsShowsEmptyViewAndCartNeedsLogin() {
        MallProductListActivity list = open(MallProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallProductListActivity.class).putExtra("keyword", "狗粮"));
        // A keyword search uses the keyword itself as the list title.
        assertEquals("狗粮", list.titleView.getText().toString());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        list.cartLayout.performClick();
        // Logged out, the cart tap must not lead to the cart. Which screen it opens instead is not
        // checked.
        assertFalse(CartListActivity.class.getName().equals(started(list)));
    }

    @Test
    public void bargainListShowsTodaysComparisonsAndOpensShopPages() {
        MallBargainListActivity bargains = open(MallBargainListActivity.class, null);
        // Only the fixed tail of the title is compared, because the part before it changes with
        // today's date.
        assertTrue(bargains.titleView.getText().toString().endsWith("日特价商品"));
        // Row 0 holds the first bargain. Its product area and its nested list of shop links are
        // tapped separately below.
        View row = bargains.productListView.getChildAt(0);
        String shown = texts(bargains.productListView);
        assertTrue(shown, shown.contains("冻干鸡肉粒 100g") && shown.contains("天猫超市") && shown.contains("京东自营"));
        row.findViewById(R.id.rl_product).performClick();
        assertEquals(2, pidOf(nextStarted(bargains)));
        com.evtavia.mobile.view.ExpandableHeightListView links = row.findViewById(R.id.bargain_listview);
        // The second shop link opens the in-app web screen with that shop's page in web_url, not a
        // product page.
        links.performItemClick(null, 1, 0);
        Intent web = nextStarted(bargains);
        assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.shop-jd.example/item/2", web.getStringExtra("web_url"));
        assertEquals(2, bargains.bargainItems.size());
    }

    @Test
    public void packsListAndDetailLeadToCheckoutUnlessBoughtOnce() {
        // User 50 is the one who has already paid for the one-off pack checked further down.
        loginAs(50);
        MallPackIndexActivity index = open(MallPackIndexActivity.class, null);
        assertEquals("新手养猫，一次备齐", index.topDesc.getText().toString());
        assertEquals(2, index.packs.size());
        index.packList.performItemClick(null, 0, 0);
        // The intent the pack list started is passed back into open, so the detail screen receives
        // exactly the extras the list sent.
        MallPackDetailActivity pack = open(MallPackDetailActivity.class, nextStarted(index));
        String shown = texts(pack.getWindow().getDecorView());
        assertTrue(shown, shown.contains("新手养猫套餐") && shown.contains("豆腐猫砂"));
        pack.btnNext.performClick();
        Intent next = nextStarted(pack);
        assertEquals(MallCheckoutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_pack", false));
        // The pack reaches checkout through the static AppState.selectedProduct, not through the
        // intent. It holds pack pid 9 with a count of 1.
        assertEquals(9, AppState.selectedProduct.getPid());
        assertEquals(1, AppState.selectedProduct.getCount());

        // The one-off pack that this user has paid for can't be bought again; the mark finds it too.
        MallPackDetailActivity once = open(MallPackDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallPackDetailActivity.class).putExtra("pack_mark", "trial"));
        assertEquals("限购一份，您已购买", once.btnNext.getText().toString());
        // The bought-once pack gets a new label and is also made unclickable, so the label is not
        // the only barrier.
        assertFalse(once.btnNext.isClickable());
        // Without a pack its checkout button stays hidden, so it can't be tapped.
        MallPackDetailActivity missing = open(MallPackDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallPackDetailActivity.class).putExtra("pack_mark", "none"));
        // isShown is false when the view or any ancestor is not visible, so a hidden button cannot
        // be tapped.
        assertFalse(missing.btnNext.isShown());
    }

    @Test
    public void kefuDialogShowsQrFromBackendAndEndsAtAbsentWechat() {
        // The search screen serves only as the dialog's host; it opens without extras.
        MallSearchActivity host = open(MallSearchActivity.class, null);
        KefuDialog kefu = new KefuDialog(host);
        kefu.show();
        settle();
        // The QR image key comes from the backend after show, and settle lets that load finish
        // first.
        assertEquals("kefu/weixin_qr.png", kefu.qrImageUrl);
        bindDownloadService();
        kefu.downloadButton.performClick();
        // The download fails in this environment and its toast arrives asynchronously, so the test
        // settles repeatedly until that toast has been shown.
        settleUntil(() -> ShadowToast.showedToast("下载失败~"));
        assertEquals("下载失败~", ShadowToast.getTextOfLatestToast());
        kefu.jumpButton.performClick();
        // The jump button starts the chat app's launcher activity and dismisses the dialog, as the
        // next line checks.
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted(host).getComponent().getClassName());
        assertFalse(kefu.isShowing());
    }

    @Test
    public void olderMallPageAndCategoryDialogOpenTheirLists() {
        MallIndexActivity index = open(MallIndexActivity.class, null);
        String shown = texts(index.cateListView);
        assertTrue(shown, shown.contains("主粮") && shown.contains("猫粮定期购"));
        // The older mall page loads the same three recommendations as the new home; position 0
        // opens pid 1.
        assertEquals(3, index.products.size());
        index.recGridView.performItemClick(null, 0, 0);
        assertEquals(1, pidOf(nextStarted(index)));

        int[] picked = new int[1];
        // The listener receives the chosen category id. A one-element array holds it because a
        // lambda can only capture effectively final locals.
        MallCategoryDialog dialog = new MallCategoryDialog(index, (cid, name) -> picked[0] = cid);
        dialog.show();
        dialog.categoryGrid.performItemClick(null, 4, 0);
        // The fifth category has cid 7, and picking it also dismisses the dialog.
        assertEquals(7, picked[0]);
        assertFalse(dialog.isShowing());
    }
}
