/*
 * Builds the mall home screen, which has a banner carousel, a category grid, a
 * recommended-products grid and a list of home categories. All content except the category grid
 * comes from one POST to the mall index endpoint. onCreate sets up views and adapters in initViews
 * before loadData runs, so the response callback finds the adapters and their backing lists ready.
 * Those adapters hold the same list objects that the callback clears and refills in place.
 * Pull-to-refresh reruns loadData, and every response ends the refresh indicator. onResume
 * recomputes the cart badge from the locally stored cart whenever the screen returns.
 */
package com.evtavia.mobile.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.adapter.MallCategoryAdapter;
import app.adapter.MallHomeCateAdapter;
import app.adapter.ProductAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.BannerImageLoader;
import app.ui.dialog.KefuDialog;
import app.util.CartUtils;
import app.util.CategoryData;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.MallBanner;
import com.evtavia.mobile.bean.MallCategory;
import com.evtavia.mobile.bean.MallHomeCate;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MallIndexActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public RelativeLayout searchLayout;
    public RelativeLayout cartLayout;
    public RelativeLayout kefuLayout;
    public LinearLayout recommendLayout;
    public TextView cartNumView;
    public PullToRefreshScrollView refreshScrollView;
    public UserInfo user;

    public Banner banner;
    /**
     * Copy of the banners now shown in the carousel, kept so a click position can be mapped back
     * to a product id.
     */
    public List<MallBanner> banners = new ArrayList<>();
    public ExpandGridView cateGridView;
    public List<MallCategory> categories = new ArrayList<>();
    public MallCategoryAdapter cateAdapter;
    public ExpandGridView recGridView;
    /**
     * Backing list shared with recAdapter; loadData clears and refills this same object, so it
     * must not be reassigned after the adapter is built.
     */
    public List<ProductInfo> products = new ArrayList<>();
    public ProductAdapter recAdapter;
    public ExpandableHeightListView cateListView;
    /**
     * Backing list shared with cateListAdapter and refreshed in place the same way as products.
     */
    public List<MallHomeCate> homeCates = new ArrayList<>();
    public MallHomeCateAdapter cateListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there depends
        // on it.
        setContentView(R.layout.activity_mall_index);
        initViews();
        // loadData passes context to ApiClient, and context is only assigned inside initViews, so
        // this call must follow it.
        loadData();
        // 初始化沉浸式
        ToastUtil.setStatusBarColor(this, "#F97644", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart can change on other screens, so the badge is recomputed on every return rather
        // than only at creation.
        refreshCartCount();
    }

    private void initViews() {
        context = this;
        // init runs here, before refreshCartCount and the loadData callback call
        // AppSettings.getInstance().
        AppSettings.init(context);
        user = YMApplication.getInstance().getUserInfo();

        banner = findViewById(R.id.wg_banner);
        recommendLayout = findViewById(R.id.rl_recommend);
        cartNumView = findViewById(R.id.tv_cart_num);
        searchLayout = findViewById(R.id.rl_search);
        cartLayout = findViewById(R.id.rl_cart);
        kefuLayout = findViewById(R.id.rl_kefu);


        // 设置分类
        cateGridView = findViewById(R.id.cate_gridview);
        // Categories come from local CategoryData, not the server. The field is replaced before
        // the adapter is built, so the adapter and the click handler read the same list.
        categories = CategoryData.getMallCategories();
        cateAdapter = new MallCategoryAdapter(context, categories);
        cateGridView.setAdapter(cateAdapter);
        cateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes categories directly, and its cid selects the product
                // list to open.
                Navigator.openMallProductList(context, categories.get(position).getCid());
            }
        });

        // 推荐商品
        recGridView = findViewById(R.id.rec_gridview);
        recAdapter = new ProductAdapter(context, products, 2);
        recGridView.setAdapter(recAdapter);
        recGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Navigator.openProductDetail(context, products.get(position).getPid());
            }
        });

        cateListView = findViewById(R.id.lv_cate);
        cateListView.setExpanded(true);
        cateListAdapter = new MallHomeCateAdapter(context, homeCates);
        cateListView.setAdapter(cateListAdapter);

        searchLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);

        refreshScrollView = findViewById(R.id.scroll_wrap);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down replays the whole index request; there is no partial refresh.
                MallIndexActivity.this.loadData();
            }
        });
    }

    /**
     * 刷新购物车数量
     */
    private void refreshCartCount() {
        AppSettings settings = AppSettings.getInstance();
        List list = settings.getCartList();
        // A null or empty cart hides the badge. Otherwise the badge shows the total that
        // CartUtils.totalCount computes, as text.
        if (list == null || list.size() == 0) {
            cartNumView.setVisibility(View.GONE);
        } else {
            cartNumView.setVisibility(View.VISIBLE);
            cartNumView.setText(CartUtils.totalCount(list) + "");
        }
    }

    /**
     * 加载首页
     */
    private void loadData() {
        // The index request sends no form fields.
        HashMap<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(context);
        String url = "https://api.mall.example/API/index.php?r=mall/index";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onFailure(String code, String message) {
                // Failure only stops the refresh spinner and leaves the previously shown content
                // in place.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MallIndexActivity.this.refreshScrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                // The UI work is posted with runOnUiThread because it updates views and adapters.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // Only return_code 1000 changes the screen; any other code falls
                            // through to completing the refresh.
                            if (jo.getInt("return_code") == 1000) {
                                // The data field is read as a string and parsed again as its own
                                // JSON object.
                                jo = new JSONObject(jo.getString("data"));
                                List<ProductInfo> recommends = JsonUtils
                                        .parseList(jo.getString("like_list"), new ProductInfo());
                                List<MallBanner> banners = JsonUtils
                                        .parseList(jo.getString("banner_list"), new MallBanner());
                                List<MallHomeCate> cates = JsonUtils
                                        .parseList(jo.getString("category_list"), new MallHomeCate());

                                // 显示推荐
                                if (recommends != null && recommends.size() > 0) {
                                    MallIndexActivity.this.products.clear();
                                    MallIndexActivity.this.products.addAll(recommends);
                                    recAdapter.notifyDataSetChanged();
                                    recommendLayout.setVisibility(View.VISIBLE);
                                } else {
                                    recommendLayout.setVisibility(View.GONE);
                                }
                                // 显示分类
                                if (cates != null && cates.size() > 0) {
                                    MallIndexActivity.this.homeCates.clear();
                                    MallIndexActivity.this.homeCates.addAll(cates);
                                    cateListAdapter.notifyDataSetChanged();
                                    cateListView.setVisibility(View.VISIBLE);
                                } else {
                                    cateListView.setVisibility(View.GONE);
                                }

                                // 缓存热门搜索
                                AppSettings settings = AppSettings.getInstance();
                                settings.setMallSearchHot(jo.getString("hot_search"));
                                // 显示BANNER
                                MallIndexActivity.this.applyBanners(banners);
                            }
                        } catch (Exception e) {
                        }

                        // This sits outside the try block, so the spinner stops even when a
                        // missing key or bad JSON throws and the exception is swallowed.
                        MallIndexActivity.this.refreshScrollView.onRefreshComplete();
                    }
                });
            }

        });
    }

    /**
     * 显示BANNER
     */
    private void applyBanners(List<MallBanner> banners) {
        // Clearing first makes each load replace the carousel contents instead of appending to
        // them.
        this.banners.clear();
        this.banners.addAll(banners);

        if (this.banners.size() > 0) {
            // 显示轮播图
            List<String> images = new ArrayList<>();
            // URLs are added in the same order as banners, so carousel positions line up with list
            // indexes.
            for (int i = 0; i < this.banners.size(); i++) {
                images.add(this.banners.get(i).getImg_url());
            }
            banner.setImages(images);

            banner.setVisibility(View.VISIBLE);
            //设置图片加载器
            banner.setImageLoader(new BannerImageLoader());
            // Slides advance every 2000 ms while auto-play is on.
            banner.setDelayTime(2000);
            banner.isAutoPlay(true);
            banner.setIndicatorGravity(6);
            banner.start();

            // The carousel reports positions starting at 1, so 1 is subtracted; tapping the first
            // slide gives 1, which reads banners.get(0).
            banner.setOnBannerClickListener(new com.youth.banner.listener.OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    // 点击位置从1开始计数
                    startActivity(new Intent(context, ProductDetailActivity.class)
                        .putExtra("pid",
                                MallIndexActivity.this.banners.get(position - 1).getPid()));
                }
            });
        } else {
            banner.setVisibility(View.GONE);
        }

        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
        banner.requestFocus();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mb_view:
                startActivity(new Intent(context, MallBargainListActivity.class));
                break;
            case R.id.rl_search:
                startActivity(new Intent(context, MallSearchActivity.class));
                break;
            case R.id.rl_cart:
                // The cart needs a logged-in user; otherwise the login or register screen opens
                // and the break skips the cart.
                if (!YMApplication.getInstance().isLoggedIn()) {
                    Navigator.openLoginOrRegister(context);
                    break;
                }
                startActivity(new Intent(context, CartListActivity.class));
                break;
            case R.id.rl_kefu:
                // A new dialog is created on every tap.
                KefuDialog kefu = new KefuDialog(context);
                kefu.show();
                break;
        }
    }

}
