/*
 * Shows one product pack: it fetches the pack from the mall/packInfo endpoint, fills the product
 * list, price, title and description, and hands the pack's ProductInfo to MallCheckoutActivity
 * when the next button is tapped. onCreate runs initViews before requestPackDetail because the
 * response callback writes into the views and the adapter that initViews sets up. Pull-down
 * re-runs the same request through refreshPackInfo. Each successful response replaces the shared
 * products list that the adapter reads, then bindPackDetail shows the pack fields from the pack
 * and hasBought state stored by that response.
 */
package com.evtavia.mobile.activity.mall.pack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.MallPackProductAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.state.AppState;
import app.util.JsonUtils;
import app.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.mall.MallCheckoutActivity;
import com.evtavia.mobile.bean.MallPack;
import com.evtavia.mobile.bean.MallPackProduct;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.price.PriceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MallPackDetailActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public PullToRefreshScrollView scrollWrap;
    public RelativeLayout headerLayout;
    public ExpandableHeightListView productList;
    public TextView titleView, descView, btnNext;
    public PriceView priceView;

    public MallPackProductAdapter productAdapter;
    /**
     * Backing list owned by productAdapter; it is cleared and refilled in place on each response,
     * so the adapter keeps reading the same reference.
     */
    public List<MallPackProduct> products = new ArrayList<>();

    public ProductInfo productInfo;
    public MallPack pack;
    /**
     * productId comes from the intent and defaults to 0 when the extra is absent, which makes the
     * request fall back to packMark; hasBought holds the server's is_has_buy value, compared with
     * 1 in bindPackDetail.
     */
    public int productId, hasBought;
    public String packMark;

    private void initViews() {
        context = this;
        productId = getIntent().getIntExtra("product_id", 0);
        packMark = getIntent().getStringExtra("pack_mark");
        scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        productList = (ExpandableHeightListView) findViewById(R.id.lv_product);
        titleView = (TextView) findViewById(R.id.tv_page_title);
        descView = (TextView) findViewById(R.id.tv_des);
        priceView = (PriceView) findViewById(R.id.pv_price);
        btnNext = (TextView) findViewById(R.id.btn_next);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshPackInfo(MallPackDetailActivity.this);
            }
        });
        productList.setExpanded(true);
        productAdapter = new MallPackProductAdapter(this, products);
        productList.setAdapter(productAdapter);
        // Shows a zero price until a successful response lets bindPackDetail set the pack's price.
        priceView.setPrice(0.0, 0);

        btnNext.setOnClickListener(this);
    }

    /**
     * Static entry used by the pull-down listener; it only forwards to the instance request.
     */
    public static void refreshPackInfo(MallPackDetailActivity activity) {
        activity.requestPackDetail();
    }

    private void requestPackDetail() {
        HashMap<String, String> param = new HashMap<>();
        // Look the pack up by product id when one was passed, else by its mark
        if (productId > 0) {
            param.put("product_id", "" + productId);
        } else {
            param.put("pack_mark", packMark);
        }
        ApiClient apiClient = new ApiClient(this);
        apiClient.postUrl(param, "https://www.shop-service.example/API/index.php?r=mall/packInfo", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // Parsing and every view and adapter update are posted through runOnUiThread, so
                // they run on the UI thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any missing key or malformed value throws into the catch below,
                            // which shows a fixed toast instead of binding the views.
                            JSONObject root = new JSONObject(result);
                            // Only return_code 1000 leads to parsing; any other code shows the
                            // server's return_info as a toast. The data field arrives as a string
                            // and is parsed as a second JSON object.
                            if (root.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(root.getString("data"));
                                List<MallPackProduct> products = JsonUtils.parseList(data.getString("product_list"), new MallPackProduct());
                                productInfo = (ProductInfo) JsonUtils.parseObject(data.getString("product_info"), new ProductInfo());
                                pack = (MallPack) JsonUtils.parseObject(data.getString("pack_info"), new MallPack());
                                hasBought = data.getInt("is_has_buy");
                                // The local products list shadows the field, so the field is
                                // reached through MallPackDetailActivity.this; clearing and
                                // refilling it, rather than reassigning it, keeps the adapter
                                // pointed at the updated items.
                                MallPackDetailActivity.this.products.clear();
                                MallPackDetailActivity.this.products.addAll(products);
                                productAdapter.notifyDataSetChanged();
                                // bindPackDetail reads pack and hasBought, so it runs only after
                                // both have been assigned above.
                                showPackDetail(MallPackDetailActivity.this);
                            } else {
                                ToastUtil.show(context, root.getString("return_info"));
                            }
                        } catch (Exception ignored) {
                            ToastUtil.show(context, "数据解析失败");
                        }
                        // Stops the pull-down indicator whether the response was parsed, rejected
                        // by return_code, or failed to parse.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(context, msg);
                scrollWrap.onRefreshComplete();
            }
        });
    }

    public static void showPackDetail(MallPackDetailActivity activity) {
        activity.bindPackDetail();
    }

    /**
     * Needs pack to be non-null, which is why it is reached only from the success path after
     * pack_info is parsed.
     */
    private void bindPackDetail() {
        priceView.setPrice(pack.getPrice(), 0);
        titleView.setText(pack.getName());
        descView.setText(pack.getDescription());
        headerLayout.setVisibility(View.VISIBLE);
        // A pack limited to one purchase cannot be bought again
        if (hasBought == 1 && pack.getIs_once() == 1) {
            btnNext.setClickable(false);
            btnNext.setBackgroundColor(getResources().getColor(R.color.grey_more));
            btnNext.setText("限购一份，您已购买");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_pack);
        initViews();
        requestPackDetail();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            // productInfo stays null until a successful response, so taps before that do nothing.
            if (productInfo == null) {
                return;
            }
            // Checkout receives the product through the shared AppState.selectedProduct rather
            // than the intent, with the count set to one, and the is_pack extra is set to true.
            productInfo.setCount(1);
            AppState.selectedProduct = productInfo;
            Intent intent = new Intent(context, MallCheckoutActivity.class);
            intent.putExtra("is_pack", true);
            startActivity(intent);
            // finish removes this screen from the back stack, so going back from checkout does not
            // return here.
            finish();
        }
    }
}
