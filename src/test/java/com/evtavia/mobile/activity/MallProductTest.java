/*
 * Drives the product detail page under Robolectric. It covers what the page shows and which
 * buttons it offers for each product state, plus collecting, and the popup for options, colour and
 * count that adds lines to the stored cart. It also covers buy now for a period pack, which
 * records a period order before the checkout, and the material editor, whose saved record becomes
 * a cart line when its result reaches the product page. The share poster is covered as well.
 * Helpers open a page by pid, take the latest popup window, and give the poster a screen size so
 * it can be drawn.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;

import app.common.AppSettings;
import app.popup.ProductCartPopup;
import app.popup.SharePosterPopup;
import app.state.AppState;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.activity.mall.CartListActivity;
import com.evtavia.mobile.activity.mall.MallCheckoutActivity;
import com.evtavia.mobile.activity.mall.ProductAttachActivity;
import com.evtavia.mobile.activity.mall.ProductDetailActivity;
import com.evtavia.mobile.activity.video.VideoPlayerActivity;
import com.evtavia.mobile.bean.ProductInfo;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's page: what it shows, collecting, the option popup, the cart add, material and buy now. */
public class MallProductTest extends AppTest {

    private ProductDetailActivity detail(int pid) {
        // The pid goes in as an intent extra, the same way the cart and other pages start the
        // detail screen.
        return open(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("pid", pid));
    }

    private static ProductCartPopup popup() {
        // Takes the most recent popup window the application shadow saw and casts it. This fails
        // with a ClassCastException if the latest popup is not the cart popup.
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ProductCartPopup) latest;
    }

    private static List<ProductInfo> cart() {
        return AppSettings.getInstance().getCartList();
    }

    /** The editor's add cell: the photo picked there is uploaded as the editor does. */
    private static View addCell(ProductAttachActivity attach) {
        return attach.photoGridView.getChildAt(attach.photoGridView.getChildCount() - 1).findViewById(R.id.iv_image);
    }

    /** The size that the shown popup gets on a screen, so its poster can be captured. */
    private static void layOut(PopupWindow popup) {
        View content = popup.getContentView();
        // Exact 480 × 800 measure specs followed by layout give the content view real bounds
        // before the poster is captured from it.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
    }

    @Test
    public void productPageShowsProductAndButtonsFollowItsState() {
        // Product 1 has no material and no period, so its main button reads 加入购物车 and buy now is
        // shown.
        ProductDetailActivity page = detail(1);
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("全价成猫粮 2kg") && shown.contains("已售 320") && shown.contains("净含量")
                && shown.contains("高蛋白配方，鸡肉为第一原料") && shown.contains("产品特点"));
        assertEquals("加入购物车", page.buyButton.getText().toString());
        assertEquals(View.VISIBLE, page.payButton.getVisibility());
        // The banner: the cover then the carousel, each opening the photo viewer at its place.
        ((android.support.v4.view.ViewPager) page.banner.getChildAt(0)).getChildAt(1).performClick();
        Intent photos = nextStarted(page);
        assertEquals(PhotoShowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getIntExtra("position", -1));
        assertEquals(3, AppSettings.getInstance().getNodeImages().size());
        // The video row of the details plays from the image host.
        page.detailListView.getChildAt(3).findViewById(R.id.rl_video).performClick();
        Intent video = nextStarted(page);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://static.imagecdn.example/mall/p1.mp4", video.getStringExtra("video_path"));

        // Product 3 takes material, so its button opens the editor and buy now is hidden. Period
        // pack 4 hides the cart button instead.
        assertEquals("提交素材", detail(3).buyButton.getText().toString());
        assertEquals(View.GONE, detail(3).payButton.getVisibility());
        assertEquals(View.GONE, detail(4).buyButton.getVisibility());
        // Off-shelf and sold-out products relabel the button, and the off-shelf one also stops it
        // taking clicks.
        ProductDetailActivity off = detail(6);
        assertEquals("商品已下架", off.buyButton.getText().toString());
        assertFalse(off.buyButton.isClickable());
        assertEquals("商品已售完", detail(7).buyButton.getText().toString());
        // Without a product the buttons stay hidden, so they can't be tapped.
        assertFalse(detail(99).payButton.isShown());

        // Without a pid extra the page shows 参数错误 and finishes.
        ProductDetailActivity none = open(ProductDetailActivity.class, null);
        assertTrue(ShadowToast.showedToast("参数错误"));
        assertTrue(none.isFinishing());
    }

    private long collectsOfProduct2() {
        // Counts the collect rows of user 1 on node 2 with type 0, the form a product collect
        // takes in the collects table.
        return backend.table("collects").stream().filter(c -> c.get("uid").getAsInt() == 1
                && c.get("node_id").getAsString().equals("2") && c.get("type").getAsString().equals("0")).count();
    }

    @Test
    public void collectFlipsAndTheNextLoadShowsIt() {
        loginAs(1);
        ProductDetailActivity page = detail(2);
        assertFalse(page.collected);
        // Each tap flips the flag, writes or removes the backend row, and a freshly opened page
        // reads the new state back.
        page.collectLayout.performClick();
        settle();
        assertTrue(page.collected);
        assertEquals(1, collectsOfProduct2());
        assertTrue(detail(2).collected);
        page.collectLayout.performClick();
        settle();
        assertFalse(page.collected);
        assertEquals(0, collectsOfProduct2());
        assertFalse(detail(2).collected);
    }

    @Test
    public void optionsGoToTheCartAsLinesOfTheirOwn() {
        loginAs(1);
        // Settings are initialised before the page opens, since the popup writes the cart through
        // that singleton.
        AppSettings.init(RuntimeEnvironment.getApplication());
        ProductDetailActivity page = detail(1);
        page.buyButton.performClick();
        ProductCartPopup popup = popup();
        // Pressing sure with no option picked is refused, and picking option 2 is refused because
        // that option is sold out.
        popup.sureButton.performClick();
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        popup.optionsGrid.performItemClick(null, 2, 0);
        assertEquals("此规格商品已售完", ShadowToast.getTextOfLatestToast());
        popup.optionsGrid.performItemClick(null, 0, 0);
        popup.sureButton.performClick();
        assertEquals("购物车加入成功!", ShadowToast.getTextOfLatestToast());

        page.buyButton.performClick();
        popup = popup();
        popup.optionsGrid.performItemClick(null, 1, 0);
        // Count starts at 1, so two taps on add give 3. A different option makes its own line
        // instead of merging with the chicken line.
        popup.addButton.performClick();
        popup.addButton.performClick();
        popup.sureButton.performClick();
        List<ProductInfo> cart = cart();
        assertEquals(2, cart.size());
        assertEquals("鸡肉味", cart.get(0).getOptionSelect());
        assertEquals(1, cart.get(0).getCount());
        assertEquals(89.0, cart.get(0).getPrice(), 0);
        assertEquals("鱼肉味", cart.get(1).getOptionSelect());
        assertEquals(3, cart.get(1).getCount());
        // The badge sums the counts, 1 + 3 = 4, not the number of lines.
        assertEquals("4", page.cartMsgText.getText().toString());

        // A product without options, added twice, is one line.
        ProductDetailActivity snack = detail(2);
        // Both adds of optionless product 2 merge into one line of count 2, the third line in the
        // cart.
        for (int i = 0; i < 2; i++) {
            snack.buyButton.performClick();
            popup().sureButton.performClick();
        }
        assertEquals(3, cart().size());
        assertEquals(2, cart().get(2).getCount());
    }

    @Test
    public void popupChecksColourLimitAndCountAndLoginComesFirst() {
        ProductDetailActivity loggedOut = detail(8);
        // A logged-out tap starts another screen and adds nothing to the cart.
        loggedOut.buyButton.performClick();
        assertNotNull(nextStarted(loggedOut));
        assertTrue(cart().isEmpty());

        loginAs(1);
        ProductDetailActivity page = detail(8);
        page.buyButton.performClick();
        ProductCartPopup popup = popup();
        // Product 8 needs both an option and a colour, so sure is refused until a colour is
        // picked.
        popup.optionsGrid.performItemClick(null, 1, 0);
        popup.sureButton.performClick();
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        popup.colorsGrid.performItemClick(null, 0, 0);
        // Reduce at a count of 1 leaves the count at 1.
        popup.reduceButton.performClick();
        assertEquals("1", popup.countText.getText().toString());
        popup.sureButton.performClick();
        // The stored selection joins the colour name and the option name.
        assertEquals("红色 M码", cart().get(0).getOptionSelect());
        assertEquals(1, cart().get(0).getColorIdSelect());

        // Limited product: at most sale_limit (2) pieces.
        ProductDetailActivity limited = detail(5);
        // Limited product 5 allows 2 pieces: one add takes the count from 1 to 2, and the next add
        // is refused with a toast.
        limited.payButton.performClick();
        popup = popup();
        popup.addButton.performClick();
        popup.addButton.performClick();
        assertEquals("购买数量不得超过限购数量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", popup.countText.getText().toString());
    }

    @Test
    public void periodPackBuyNowMakesPeriodOrderAndCheckoutEndsUnpaid() {
        loginAs(1);
        ProductDetailActivity page = detail(4);
        page.payButton.performClick();
        ProductCartPopup popup = popup();
        // Item 3 of the days dialog is 26天. Option 1 then sets the period count to 6.
        popup.periodDayText.performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(days).clickOnItem(3);
        assertEquals("26天", popup.periodDayText.getText().toString());
        popup.optionsGrid.performItemClick(null, 1, 0);
        // Sure on a period pack writes a period order first and starts the checkout with is_pay.
        // It also stores the new period_id and option 42 on AppState.selectedProduct, and the
        // checkout reads them from there.
        popup.sureButton.performClick();
        settle();
        JsonObject period = backend.table("period_orders").get(0);
        assertEquals("26", period.get("period_day").getAsString());
        assertEquals("6", period.get("period_num").getAsString());
        assertEquals(1, period.get("uid").getAsInt());
        Intent next = nextStarted(page);
        assertTrue(next.getBooleanExtra("is_pay", false));
        assertEquals(period.get("period_id").getAsInt(), AppState.selectedProduct.getPeriod_id());
        assertEquals(42, AppState.selectedProduct.getOptionIdSelect());

        MallCheckoutActivity checkout = open(MallCheckoutActivity.class, next);
        assertTrue(checkout.addressText.getText().toString().contains("文诚路500号"));
        checkout.payButton.performClick();
        settle();
        // The pack costs 499, which is over 99, so no express fee is added. Payment fails as for
        // cart orders; the order stays unpaid, and the checkout stays open.
        JsonObject order = backend.table("orders").get(1);
        assertEquals("4", order.get("product_ids").getAsString());
        assertEquals("1", order.get("period_id").getAsString());
        assertEquals("499.0", order.get("product_prices").getAsString());
        assertEquals("499.0", order.get("price_total").getAsString());
        assertEquals(0, order.get("pay_status").getAsInt());
        assertEquals("支付服务不可用", ShadowToast.getTextOfLatestToast());
        assertNull(checkout.progressDialog);
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void materialIsUploadedSavedAndAddedToTheCart() throws Exception {
        loginAs(1);
        ProductDetailActivity page = detail(3);
        // A new material opens the editor with attach_id 0.
        page.buyButton.performClick();
        Intent editor = nextStarted(page);
        assertEquals(0, editor.getIntExtra("attach_id", -1));
        ProductAttachActivity attach = open(ProductAttachActivity.class, editor);
        // Publishing with no photos is refused. After one photo the button shows the count of
        // photos against the number required.
        attach.publishButton.performClick();
        assertEquals("上传照片数量小于1张，请继续添加", ShadowToast.getTextOfLatestToast());
        pickImage(attach, addCell(attach));
        assertEquals("确定（1/1)", attach.publishButton.getText().toString());
        attach.publishButton.performClick();
        settle();
        // product_attachments already holds two rows, so the new record is at index 2. Its key is
        // uploaded to the backend files under the product/attachment prefix.
        JsonObject saved = backend.table("product_attachments").get(2);
        assertTrue(saved.get("attachment").getAsString().startsWith("product/attachment/0/0/"));
        assertTrue(backend.files.containsKey(saved.get("attachment").getAsString()));
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        assertEquals(saved.get("aid").getAsInt(), AppState.selectedAttachment.getAid());

        // The editor's OK result, delivered back to the product page, adds a cart line with the
        // aid just saved in AppState.selectedAttachment.
        shadowOf(page).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals("已添加至购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(saved.get("aid").getAsInt(), cart().get(0).getAttach_id());
        // A second material of the same product is a line of its own.
        AppState.selectedAttachment.setAid(1);
        shadowOf(page).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals(2, cart().size());

        // Refused permissions.
        attach.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍照需要授予摄像机权限", ShadowToast.getTextOfLatestToast());
        attach.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍照需要授予存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartMaterialIsEditedThroughItsRecord() throws Exception {
        loginAs(1);
        // The cart line points to material record 1, and the edit link passes that id to the
        // editor.
        MallCartTest.storeCart(MallCartTest.line(3, "定制猫牌", 39, 35, 1, true, 1));
        CartListActivity cart = open(CartListActivity.class, null);
        cart.cartAdapter.getView(0, null, cart.listView.getRefreshableView()).findViewById(R.id.tv_attach_edit).performClick();
        Intent edit = nextStarted(cart);
        ProductAttachActivity attach = open(ProductAttachActivity.class, edit);
        // The editor loads the record's stored photo key. Deleting that photo brings the count
        // back below one, and publishing is refused.
        assertEquals("product/attachment/0/0/1700000000_1.jpg", attach.attachments.get(0));
        assertEquals("确定（1/1)", attach.publishButton.getText().toString());
        attach.photoGridView.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        attach.publishButton.performClick();
        assertEquals("上传照片数量小于1张，请继续添加", ShadowToast.getTextOfLatestToast());
        pickImage(attach, addCell(attach));
        attach.publishButton.performClick();
        settle();
        assertEquals("素材修改成功", ShadowToast.getTextOfLatestToast());
        // Record 1 is at index 0. After the edit it holds a new key, no longer the _1.jpg one.
        String key = backend.table("product_attachments").get(0).get("attachment").getAsString();
        assertTrue(key, key.startsWith("product/attachment/0/0/") && !key.endsWith("_1.jpg"));
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());

        // Another user's material is not there for this one.
        open(ProductAttachActivity.class, new Intent(edit).putExtra("attach_id", 2));
        assertEquals("素材不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void posterShowsProductAndSavesOrEndsAtAbsentWechat() {
        ProductDetailActivity page = detail(1);
        // The poster popup shows the product name and has its share data set before any tap.
        page.shareIcon.performClick();
        SharePosterPopup poster = (SharePosterPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("全价成猫粮 2kg", poster.productName.getText().toString());
        assertNotNull(poster.shareHelper.shareBean);
        layOut(poster);
        // With WeChat absent the tap still writes the poster image file and dismisses the popup.
        poster.getContentView().findViewById(R.id.ll_weixin).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(poster.imageData).exists());
        assertFalse(poster.isShowing());

        page.shareIcon.performClick();
        poster = (SharePosterPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        layOut(poster);
        // A second poster's download tap saves the image and confirms with a toast.
        poster.getContentView().findViewById(R.id.ll_download).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(poster.imageData).exists());
    }
}
