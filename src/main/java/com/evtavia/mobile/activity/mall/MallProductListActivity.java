/*
 * Shows a paged product list filtered either by a category id or by a search keyword taken from
 * the starting intent, with a category grid to switch filters. loadProducts sends last_id together
 * with cate_id or keyword. On success it appends the page and moves lastId to the weight of the
 * last product, and the next request sends that as its cursor. Pulling down clears the list and
 * resets the cursor to 0, pulling up fetches the next page, and picking a category drops the
 * keyword and starts again at 0. products is shared with productAdapter and only changed in place.
 */
package com.evtavia.mobile.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.adapter.MallProductCategoryAdapter;
import app.adapter.ProductListAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.CartUtils;
import app.util.CategoryData;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.MallCategory;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 筛选商品列表界面
 */
public class MallProductListActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public UserInfo user;

    public RelativeLayout searchLayout;
    public RelativeLayout cartLayout;
    public TextView cartMsgView;
    public PullToRefreshScrollView refreshScrollView;

    public TextView titleView;
    public ExpandGridView cateGridView;
    public List<MallCategory> categories = new ArrayList<>();
    public MallProductCategoryAdapter categoryAdapter;

    public ExpandableHeightListView productListView;
    public PageEmptyView emptyView;
    public ProductListAdapter productAdapter;
    public List<ProductInfo> products = new ArrayList<>();

    /**
     * Paging cursor sent as last_id, where 0 means the first page; after a non-empty page it holds
     * the last product's weight.
     */
    public int lastId;
    /**
     * Sent only while keyword is empty.
     */
    public int cateId;
    /**
     * A non-empty value switches requests to keyword search and enables the empty-result view; it
     * is never null after initViews.
     */
    public String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_prolist);
        initViews();
        loadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新购物车数量
        refreshCartCount();
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);

        user = YMApplication.getInstance().getUserInfo();
        Intent intent = getIntent();
        // If the intent has no cate_id, 0 is used.
        cateId = intent.getIntExtra("cate_id", 0);
        // A missing keyword extra is normalized to "" so the later equals checks never run on
        // null.
        keyword = intent.getStringExtra("keyword");
        if (keyword == null) {
            keyword = "";
        }

        searchLayout = findViewById(R.id.rl_search);
        emptyView = findViewById(R.id.pe_search);
        refreshScrollView = findViewById(R.id.scroll_wrap);
        // BOTH enables pull-down (reload) and pull-up (next page) gestures.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadProducts();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting the cursor and clearing the list before the request makes the response
                // become the new first page.
                lastId = 0;
                products.clear();
                loadProducts();
            }
        });

        cartMsgView = findViewById(R.id.tv_cart_msg);
        cartLayout = findViewById(R.id.rl_cart);

        cateGridView = findViewById(R.id.cate_gridview);
        categories = CategoryData.getMallCategories();
        categoryAdapter = new MallProductCategoryAdapter(context, categories);
        cateGridView.setAdapter(categoryAdapter);
        // Highlights the category passed in the intent before any tap.
        updateCategorySelection();

        cateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old products are cleared and the adapter is notified immediately, so stale
                // rows vanish while the new category loads.
                products.clear();
                productAdapter.notifyDataSetChanged();
                lastId = 0;
                // Clearing the keyword makes loadProducts send cate_id and makes updateTitle show
                // an empty title.
                keyword = "";
                cateId = categories.get(position).getCid();
                updateTitle();
                loadProducts();
                updateCategorySelection();
            }
        });

        titleView = findViewById(R.id.tv_title);

        productListView = findViewById(R.id.pro_listview);
        productListView.setExpanded(true);
        productAdapter = new ProductListAdapter(context, products);
        productListView.setAdapter(productAdapter);
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转商品详情
                startActivity(new Intent(context, ProductDetailActivity.class)
                        .putExtra("pid", products.get(position).getPid()));
            }
        });

        searchLayout.setOnClickListener(this);
        cartMsgView.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

        updateTitle();
    }

    /**
     * 刷新购物车数量
     */
    private void refreshCartCount() {
        AppSettings settings = AppSettings.getInstance();
        List list = settings.getCartList();
        if (list == null || list.size() == 0) {
            cartMsgView.setVisibility(View.GONE);
        } else {
            cartMsgView.setVisibility(View.VISIBLE);
            cartMsgView.setText(CartUtils.totalCount(list) + "");
        }
    }

    /**
     * 选中指定分类
     */
    private void updateCategorySelection() {
        // The adapter is given the cid to highlight and then redrawn.
        categoryAdapter.setSelectedCid(cateId);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 加载商品
     */
    private void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        // last_id is always sent; the first page sends "0".
        params.put("last_id", lastId + "");
        // Exactly one filter is sent: cate_id when there is no keyword, otherwise keyword.
        if (keyword.equals("")) {
            params.put("cate_id", cateId + "");
        } else {
            params.put("keyword", keyword);
        }

        ApiClient client = new ApiClient(context);
        String url = "https://api.mall.example/API/index.php?r=mall/productList";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onFailure(String code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure shows the server's message and stops the spinner without
                        // changing the list.
                        ToastUtil.showToast(context, message);
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getInt("return_code") == 1000) {
                                jo = new JSONObject(jo.getString("data"));
                                List<ProductInfo> list = JsonUtils.parseList(jo.getString("product_list"),
                                        new ProductInfo());
                                // An empty page leaves lastId unchanged, so another pull-up
                                // repeats the same cursor.
                                if (list.size() > 0) {
                                    products.addAll(list);
                                    // For example, if the last loaded product has weight 57, the
                                    // next pull-up sends last_id=57.
                                    lastId = products.get(products.size() - 1).getWeight();
                                }
                                // The empty view appears only for keyword searches with no
                                // results; an empty category shows an empty list instead.
                                if (products.size() == 0 && !keyword.equals("")) {
                                    productListView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    productListView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                productAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }

                        // Outside the try block, so the spinner stops after a non-1000 code or any
                        // swallowed parse exception.
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }

        });
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        // The title shows the search keyword; browsing by category leaves it blank.
        if (!keyword.equals("")) {
            titleView.setText(keyword);
        } else {
            titleView.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                startActivity(new Intent(context, MallSearchActivity.class));
                // Finishing makes the search screen replace this list instead of stacking another
                // one on return.
                finish();
                break;
            // The badge and the cart area both open the cart; a logged-out user is sent to login
            // instead.
            case R.id.tv_cart_msg:
            case R.id.rl_cart:
                if (!YMApplication.getInstance().isLoggedIn()) {
                    Navigator.openLoginOrRegister(context);
                    return;
                }
                startActivity(new Intent(context, CartListActivity.class));
                break;
        }
    }

}
