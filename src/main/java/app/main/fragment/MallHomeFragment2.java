/*
 * Builds the shop home screen: on view creation it wires a banner, fixed category tiles, a
 * recommended-product grid, a home-category list and a brand list, then fetches the home payload
 * once and again on every pull-to-refresh. Each of the four adapters is built on one of the
 * fragment's list fields, so a successful load updates the screen by clearing and refilling those
 * same lists and calling notifyDataSetChanged, never by swapping adapters. Response handling hops
 * onto the UI thread before touching views and ends the refresh spinner on both failure and
 * success paths. The cart badge is recomputed from AppSettings on resume and whenever the fragment
 * is shown again.
 */
package app.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.MallBrandAdapter;
import app.adapter.MallCategoryAdapter;
import app.adapter.MallHomeCateAdapter;
import app.adapter.ProductAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.BannerImageLoader;
import app.util.CategoryData;
import app.util.CartUtils;
import app.util.JsonUtils;
import app.util.Navigator;
import app.ui.dialog.KefuDialog;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.mall.CartListActivity;
import com.evtavia.mobile.activity.mall.MallBargainListActivity;
import com.evtavia.mobile.activity.mall.MallSearchActivity;
import com.evtavia.mobile.activity.mall.ProductDetailActivity;
import com.evtavia.mobile.bean.MallBanner;
import com.evtavia.mobile.bean.MallBargain;
import com.evtavia.mobile.bean.MallCategory;
import com.evtavia.mobile.bean.MallHomeCate;
import com.evtavia.mobile.bean.MallIndexBrand;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.MallBargainView;
import com.evtavia.mobile.view.price.MemberPriceView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商城页
 */
public class MallHomeFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity() in initViews; the load callbacks cast it to Activity to post work to
     * the UI thread, so it must be the hosting activity.
     */
    public Context context;

    public Banner banner;
    public LinearLayout recommendLayout;
    public TextView cartNumView;
    public RelativeLayout searchLayout, cartLayout, kefuLayout;
    public PullToRefreshScrollView refreshLayout;
    public ExpandGridView recGridView, cateGridView;
    public ExpandableHeightListView cateListView, brandListView;
    public ProductAdapter recAdapter;
    public MallCategoryAdapter categoryGridAdapter;
    public MallHomeCateAdapter cateAdapter;
    public MallBrandAdapter brandAdapter;
    public MallBargainView bargainView;

    public UserInfo userInfo;
    public MallBargain bargainInfo;    // 砍价信息

    /**
     * Each list here is the same instance its adapter holds, so after initViews they are changed
     * in place with clear and addAll rather than reassigned.
     */
    public List<MallBanner> banners = new ArrayList<>();// 轮播数据
    public List<ProductInfo> recommendProducts = new ArrayList<>();// 推荐商品
    public List<MallCategory> categories = new ArrayList<>(); // 分类
    public List<MallHomeCate> cateList = new ArrayList<>();    // 首页分类
    public List<MallIndexBrand> brands = new ArrayList<>();    // 品牌

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_mall_new, container, false);
        // Views and adapters are wired before loadData so the callback finds recAdapter,
        // brandAdapter, cateAdapter and refreshLayout already set.
        initViews(root);
        loadData();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Showing or hiding a fragment inside the same activity does not trigger onResume, so the
     * badge is also refreshed when the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // 更新数据
            updateCartBadge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCartBadge();
    }

    private void initViews(View root) {
        context = getActivity();
        // Initialised here because updateCartBadge and the load callback use
        // AppSettings.getInstance(); onCreateView runs before onResume, so this precedes the first
        // badge update.
        AppSettings.init(context);
        // Read once at view creation and not refreshed on resume.
        userInfo = YMApplication.getInstance().getUserInfo();

        banner = root.findViewById(R.id.wg_banner);
        recommendLayout = root.findViewById(R.id.rl_recommend);
        cartNumView = root.findViewById(R.id.tv_cart_num);
        searchLayout = root.findViewById(R.id.rl_search);
        cartLayout = root.findViewById(R.id.rl_cart);
        kefuLayout = root.findViewById(R.id.rl_kefu);
        bargainView = root.findViewById(R.id.mb_view);

        cateGridView = root.findViewById(R.id.cate_gridview);
        // The category tiles come from local data rather than the network and are never reloaded,
        // so a click position maps straight into this list.
        categories = CategoryData.getMallCategories();
        categoryGridAdapter = new MallCategoryAdapter(context, categories);
        cateGridView.setAdapter(categoryGridAdapter);
        cateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Navigator.openMallProductList(context, categories.get(position).getCid());
            }
        });

        recGridView = root.findViewById(R.id.rec_gridview);
        recAdapter = new ProductAdapter(context, recommendProducts, 2);
        recGridView.setAdapter(recAdapter);
        recGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Navigator.openProductDetail(context, recommendProducts.get(position).getPid());
            }
        });

        // 首页分类
        cateListView = root.findViewById(R.id.lv_cate);
        cateListView.setExpanded(true);
        cateAdapter = new MallHomeCateAdapter(context, cateList);
        cateListView.setAdapter(cateAdapter);

        // 品牌
        brandListView = root.findViewById(R.id.lv_brand);
        brandListView.setExpanded(true);
        brandAdapter = new MallBrandAdapter(context, brands);
        brandListView.setAdapter(brandAdapter);

        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 类型为1时不跳转
                if (brands.get(position).getType() != 1) {
                    Navigator.openProductDetail(context, brands.get(position).getPid());
                }
            }
        });

        // 点击事件
        searchLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        bargainView.setOnClickListener(this);

        refreshLayout = root.findViewById(R.id.scroll_wrap);

        MemberPriceView priceView = root.findViewById(R.id.mp_price);
        priceView.bindPrice(120.0, 100.0);

        // Pull-to-refresh reuses loadData; lists are cleared only on the success path, so a failed
        // refresh leaves the previous content on screen.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });
    }

    // 只需要更新角标就行了
    private void updateCartBadge() {
        // A null or empty list hides the badge; otherwise it shows CartUtils.totalCount(cartList)
        // rather than the number of list entries.
        List cartList = AppSettings.getInstance().getCartList();
        if (cartList == null || cartList.size() == 0) {
            cartNumView.setVisibility(View.GONE);
        } else {
            cartNumView.setVisibility(View.VISIBLE);
            cartNumView.setText("" + CartUtils.totalCount(cartList));
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view IDs registered in initViews.
        switch (v.getId()) {
            case R.id.rl_search:
                // 点击首页搜索，跳转到搜索页
                startActivity(new Intent(context, MallSearchActivity.class));
                break;
            case R.id.rl_cart:
                // 判断是否登录
                if (!YMApplication.getInstance().isLogin()) {
                    Navigator.openLoginOrRegister(context);
                    // Ending the case here means the cart screen opens only for a logged-in user.
                    break;
                }

                // 购物车
                startActivity(new Intent(context, CartListActivity.class));
                break;
            case R.id.rl_kefu:
                KefuDialog kefuDialog = new KefuDialog(context);
                kefuDialog.show();
                break;
            case R.id.mb_view:
                startActivity(new Intent(context, MallBargainListActivity.class));
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // The home request is posted with no parameters.
        HashMap<String, String> params = new HashMap<>();

        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.mall-app.example/API/index.php?r=mall/index", new ResultCallback<String>() {
            // A failed request only stops the refresh spinner; every list, banner and badge keeps
            // what was last loaded.
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            int returnCode = object.getInt("return_code");
                            // Only a return_code of 1000 applies the payload; any other code
                            // changes nothing and just ends the refresh below.
                            if (returnCode == 1000) {
                                // data is read with getString and parsed again, which accepts it
                                // either as a nested object or as a JSON-encoded string.
                                JSONObject jsonData = new JSONObject(object.getString("data"));
                                // like_list, banner_list, category_list, bargain_info and
                                // hot_search are all read with getString, so a missing key throws
                                // into the catch below; youpin_list is the only key checked with
                                // has first. Because hot_search is read after the lists are
                                // applied, a payload lacking only hot_search updates products,
                                // brands and categories but leaves the bargain view and banners
                                // unchanged.
                                List<ProductInfo> products = JsonUtils.parseList(jsonData.getString("like_list"), new ProductInfo());

                                List<MallBanner> mallBanners = JsonUtils.parseList(jsonData.getString("banner_list"), new MallBanner());
                                List<MallHomeCate> homeCateList = JsonUtils.parseList(jsonData.getString("category_list"), new MallHomeCate());
                                bargainInfo = JsonUtils.parseObject(jsonData.getString("bargain_info"), new MallBargain());
                                // A null or empty recommendation list keeps the previous grid
                                // instead of clearing it.
                                if (products != null && products.size() > 0) {
                                    recommendProducts.clear();
                                    recommendProducts.addAll(products);
                                    recAdapter.notifyDataSetChanged();
                                }

                                // 悠品的
                                if (jsonData.has("youpin_list")) {
                                    List<MallIndexBrand> brands = JsonUtils.parseList(jsonData.getString("youpin_list"), new MallIndexBrand());
                                    // Unlike categories, an absent or empty youpin_list leaves the
                                    // brand list's contents and visibility as they were.
                                    if (brands != null && brands.size() > 0) {
                                        // The local brands shadows the field, so the qualified
                                        // name is needed to refill the list the adapter holds.
                                        MallHomeFragment2.this.brands.clear();
                                        MallHomeFragment2.this.brands.addAll(brands);
                                        brandAdapter.notifyDataSetChanged();
                                        brandListView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // An empty category list hides the view; a later refresh that
                                // returns categories shows it again.
                                if (homeCateList != null && homeCateList.size() > 0) {
                                    cateList.clear();
                                    cateList.addAll(homeCateList);
                                    cateAdapter.notifyDataSetChanged();
                                    cateListView.setVisibility(View.VISIBLE);
                                } else {
                                    cateListView.setVisibility(View.GONE);
                                }

                                //保存搜索热词
                                String hotKeyword = jsonData.getString("hot_search");
                                // Persisted through AppSettings rather than kept in a field of
                                // this fragment.
                                AppSettings.getInstance().setMallSearchHot(hotKeyword);

                                // 开始更新砍价信息
                                bargainView.setData(bargainInfo);
                                // Banners are set last, so they change only if every earlier key
                                // was read without an exception.
                                showBanners(mallBanners);
                            }
                        } catch (Exception e) {

                        }

                        // Placed after the catch so the spinner stops even when the response is
                        // malformed or carries another return_code.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 展示轮播
     */
    private void showBanners(List<MallBanner> bannerList) {
        // bannerList must be non-null, since addAll throws on null. banners is refilled here
        // because the click listener indexes it.
        banners.clear();
        banners.addAll(bannerList);
        // With no banners the widget is hidden; a later load with banners makes it visible again.
        if (banners.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            // URLs are added in list order, so slide i shows banners.get(i).
            List<String> images = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                images.add(banners.get(i).getImg_url());
            }
            banner.setImages(images);// 设置图片数据源
            banner.setImageLoader(new BannerImageLoader()); // 设置图片加载器

            // Two seconds between slides.
            banner.setDelayTime(2000);
            banner.isAutoPlay(true);
            // 设置banner样式
            banner.setIndicatorGravity(6);
            // 开始轮播
            banner.start();
            // 设置点击事件，下标是从1开始
            banner.setOnBannerClickListener(new com.youth.banner.listener.OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Slide positions start at 1, so a tap on the first slide (position 1) opens
                    // banners.get(0); the subtraction keeps slide and list indices aligned.
                    MallHomeFragment2.this.startActivity(new Intent(context, ProductDetailActivity.class)
                            .putExtra("pid", banners.get(position - 1).getPid()));
                }
            });
        } else {
            banner.setVisibility(View.GONE);
        }
        // 让轮播获取焦点
        banner.setFocusable(true);
        // These focus calls run whether or not the banner was shown.
        banner.setFocusableInTouchMode(true);
        banner.requestFocus();
    }
}
