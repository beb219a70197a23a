/*
 * Exercises the mall cart and checkout screens under Robolectric, asserting on the cart list kept
 * in AppSettings, the rows the backend records and the toasts shown. Each test logs a user in with
 * loginAs and seeds the stored cart with storeCart before opening a screen, because the screens
 * read that list when they are created. Backend rows are read only after settle(). The checkout
 * tests build on the ticked lines of that same list, or on a pack chosen on its detail page.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.common.AppSettings;
import app.state.AppState;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.mall.CartListActivity;
import com.evtavia.mobile.activity.my.AddressListActivity;
import com.evtavia.mobile.activity.mall.MallCheckoutActivity;
import com.evtavia.mobile.activity.mall.pack.MallPackDetailActivity;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.view.PayTypeView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart kept on the device, its material edit, and the checkout that ends unpaid. */
public class MallCartTest extends AppTest {

    /** A cart line as the product page stores it. */
    static ProductInfo line(int pid, String name, double price, double member, int count, boolean ticked, int attachId) {
        // Builds one cart line. Here member is the member price, ticked fills cart_select, and
        // attachId links a material record; the tests pass 0 where a line has no material.
        ProductInfo p = new ProductInfo();
        p.setPid(pid);
        p.setName(name);
        p.setPrice(price);
        p.setPrice_member(member);
        p.setCount(count);
        p.setCart_select(ticked);
        p.setAttach_id(attachId);
        return p;
    }

    static void storeCart(ProductInfo... lines) {
        // The settings singleton is initialised here before the cart is written. The given lines
        // replace whatever cart a previous test left.
        AppSettings.init(RuntimeEnvironment.getApplication());
        List<ProductInfo> cart = new ArrayList<>();
        for (ProductInfo p : lines) cart.add(p);
        AppSettings.getInstance().setCartList(cart);
    }

    private static View row(CartListActivity cart, int index) {
        // Each call builds a fresh row view from the adapter rather than reading laid-out list
        // children, so index always means the line now at that place in the cart.
        return cart.cartAdapter.getView(index, null, cart.listView.getRefreshableView());
    }

    @Test
    public void cartTicksCountsAndDeletesLines() {
        loginAs(1);
        storeCart(line(1, "全价成猫粮 2kg", 89, 79, 1, false, 0), line(2, "冻干鸡肉粒 100g", 29, 25, 2, false, 0));
        CartListActivity cart = open(CartListActivity.class, null);
        row(cart, 0).findViewById(R.id.iv_select).performClick();
        assertEquals(89.0, app.util.CartUtils.calculateTotal(AppSettings.getInstance().getCartList()), 0);
        row(cart, 0).findViewById(R.id.btn_add).performClick();
        assertEquals(2, AppSettings.getInstance().getCartList().get(0).getCount());
        row(cart, 0).findViewById(R.id.btn_reduce).performClick();
        assertEquals(1, AppSettings.getInstance().getCartList().get(0).getCount());
        // 减 at one piece is ignored.
        row(cart, 0).findViewById(R.id.btn_reduce).performClick();
        assertEquals(1, AppSettings.getInstance().getCartList().get(0).getCount());
        // Tapping the name of the second line opens that product's page with its pid.
        row(cart, 1).findViewById(R.id.tv_name).performClick();
        assertEquals(2, nextStarted(cart).getIntExtra("pid", 0));

        // Because rows are rebuilt on each call, the second delete at index 0 removes the line
        // that moved up after the first delete.
        row(cart, 0).findViewById(R.id.btn_delete).performClick();
        row(cart, 0).findViewById(R.id.btn_delete).performClick();
        assertTrue(AppSettings.getInstance().getCartList().isEmpty());
        assertTrue(texts(cart.emptyView).contains("购物车空空如也"));
        assertFalse(cart.btnNext.isClickable());
    }

    @Test
    public void checkoutOfTickedLinesMakesAnUnpaidOrder() {
        // Only pid 1 and pid 2 are ticked: 89 × 1 + 29 × 2 = 147. The unticked pid 8 stays out of
        // the order.
        loginAs(1);
        storeCart(line(1, "全价成猫粮 2kg", 89, 79, 1, true, 0), line(2, "冻干鸡肉粒 100g", 29, 25, 2, true, 0),
                line(8, "猫咪卫衣", 49, 45, 1, false, 0));
        CartListActivity cart = open(CartListActivity.class, null);
        cart.btnNext.performClick();
        Intent next = nextStarted(cart);
        assertTrue(cart.isFinishing());
        ActivityController<MallCheckoutActivity> screen = Robolectric.buildActivity(MallCheckoutActivity.class, next).setup();
        settle();
        MallCheckoutActivity checkout = screen.get();
        // The checkout sends price_product when it loads, before any tap on pay.
        assertEquals("147.0", backend.lastParams.get("price_product"));
        assertEquals("上海市松江区 文诚路500号\n张明 13800000001", checkout.addressText.getText().toString());
        // Over 99 the express is free; the total shows the goods only.
        assertEquals(147.0, checkout.totalPrice, 0);
        // Another address picked from the address list shows on return.
        checkout.addressLayout.performClick();
        AddressListActivity addresses = open(AddressListActivity.class, nextStarted(checkout));
        addresses.listView.getRefreshableView().performItemClick(null, 3, 0);
        // Pausing and resuming stands in for the return from the address list; on resume the
        // checkout shows the address just picked.
        screen.pause().resume();
        assertTrue(checkout.addressText.getText().toString().contains("西乡街道宝源路8号"));
        checkout.payTypeView.findViewById(R.id.rl_pay_alipay).performClick();
        checkout.payButton.performClick();
        settle();
        // The orders table already holds one row before this test (see the size check of 1 below),
        // so the new order sits at index 1.
        JsonObject order = backend.table("orders").get(1);
        assertEquals("1,2", order.get("product_ids").getAsString());
        assertEquals("1,2", order.get("product_counts").getAsString());
        assertEquals("89.0,29.0", order.get("product_prices").getAsString());
        assertEquals("2", order.get("aid").getAsString());
        assertEquals(String.valueOf(PayTypeView.PAY_ALIPAY), order.get("pay_type").getAsString());
        // Payment fails with the service-unavailable toast and the order stays at pay_status 0.
        // The progress dialog is cleared, and all three lines remain in the cart.
        assertEquals(0, order.get("pay_status").getAsInt());
        assertEquals("支付服务不可用", ShadowToast.getTextOfLatestToast());
        assertNull(checkout.progressDialog);
        assertEquals(3, AppSettings.getInstance().getCartList().size());
    }

    @Test
    public void checkoutNeedsAnAddressAndGoodsAndMembersPayMemberPrices() {
        // User 3 has no address, so the address text is empty and pay is refused before any order
        // is written.
        loginAs(3);
        storeCart(line(2, "冻干鸡肉粒 100g", 29, 25, 1, true, 0));
        MallCheckoutActivity noAddress = open(MallCheckoutActivity.class, null);
        assertEquals("", noAddress.addressText.getText().toString());
        noAddress.payButton.performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.table("orders").size());

        // Nothing ticked: the order is refused.
        loginAs(1);
        // The line is stored unticked, so the checkout has no goods and refuses the order.
        storeCart(line(2, "冻干鸡肉粒 100g", 29, 25, 1, false, 0));
        MallCheckoutActivity empty = open(MallCheckoutActivity.class, null);
        empty.payButton.performClick();
        settle();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.table("orders").size());

        // A member pays member prices; under 99 the express fee is added.
        loginAs(50);
        // As a member, user 50 pays 25 × 2 = 50 for the goods. That is under 99, so the total of
        // 60 includes the express fee.
        storeCart(line(2, "冻干鸡肉粒 100g", 29, 25, 2, true, 0));
        MallCheckoutActivity member = open(MallCheckoutActivity.class, null);
        assertEquals("50.0", backend.lastParams.get("price_product"));
        assertEquals(60.0, member.totalPrice, 0);
        assertTrue(texts(member.getWindow().getDecorView()).contains("满99元包邮"));
        member.payButton.performClick();
        settle();
        assertEquals("25.0", backend.table("orders").get(1).get("product_prices").getAsString());
        assertEquals("60.0", backend.table("orders").get(1).get("price_total").getAsString());
    }

    @Test
    public void packCheckoutOrdersThePack() {
        loginAs(1);
        // Pack 10 is opened from its own detail page rather than from the cart.
        // AppState.selectedProduct carries it into the checkout.
        MallPackDetailActivity pack = open(MallPackDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallPackDetailActivity.class).putExtra("product_id", 10));
        pack.btnNext.performClick();
        MallCheckoutActivity checkout = open(MallCheckoutActivity.class, nextStarted(pack));
        checkout.payButton.performClick();
        settle();
        JsonObject order = backend.table("orders").get(1);
        assertEquals("1", order.get("is_pack").getAsString());
        assertEquals("10", order.get("product_ids").getAsString());
        assertEquals("19.9", order.get("price_total").getAsString());
        assertEquals(AppState.selectedProduct.getPid(), 10);
    }
}
