/*
 * Shows one product, fetched from the shop API by the "pid" intent extra, and lets the user share
 * it, favourite it, add it to the local cart or buy it. onCreate binds the views and then calls
 * loadProductInfo. Its success callback runs on the UI thread, fills the shared product, param,
 * share and list fields, and calls refreshViews, which redraws the text, banner, favourite icon
 * and bottom buttons. Later clicks read that loaded state: the option popup passes its choice to
 * selectOptionAndProceed, or, for type 2 products, first to createPeriodOrder, which gets a period
 * id from the server and then goes to checkout.
 */
package com.evtavia.mobile.activity.mall;

import android.support.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.adapter.NodeDetailAdapter;
import app.adapter.ProductSpecAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.BannerImageLoader;
import app.popup.ProductCartPopup;
import app.popup.SharePosterPopup;
import app.state.AppState;
import app.ui.dialog.KefuDialog;
import app.util.CartUtils;
import app.util.CategoryData;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ProductColor;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.ProductOption;
import com.evtavia.mobile.bean.ProductParam;
import com.evtavia.mobile.bean.ProductSpec;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.price.MemberPriceLargeView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情页
 * 左右大图滚动，下架、套餐处理
 */
public class ProductDetailActivity extends MainActivity2 implements View.OnClickListener {

	/**
	 * Set to this activity in initViews and used for toasts, intents and every ApiClient the page
	 * creates.
	 */
	public Context context;
	/**
	 * Static reference assigned in initViews and cleared in onDestroy, so it holds the most
	 * recently created page until that page is destroyed.
	 */
	public static ProductDetailActivity instance;
	public Banner banner;
	public TextView nameText, sellNumText, payButton, buyButton, cartMsgText, pageTitleText;
	public MemberPriceLargeView memberPriceView;
	public RelativeLayout headerLayout, bottomLayout, cartLayout, backLayout, shareLayout;
	public LinearLayout serviceLayout;
	public PullToRefreshScrollView refreshLayout;
	public ExpandableHeightListView specListView, detailListView;
	public ProductSpecAdapter specAdapter;
	public NodeDetailAdapter detailAdapter;

	/**
	 * Read from the "pid" extra; 0 means the extra was absent, and initViews then finishes the
	 * page.
	 */
	public int productId = 0;
	/**
	 * These lists are the same objects handed to the adapters and to the option popup, so
	 * loadProductInfo clears and refills them in place rather than replacing them; a new list
	 * object would not reach the adapters.
	 */
	public List<ProductOption> options = new ArrayList<ProductOption>();
	public List<ProductColor> colors = new ArrayList<>();
	/**
	 * Loaded from AppSettings in initViews and replaced by addToCart; the badge is always drawn
	 * from this field.
	 */
	public List<ProductInfo> cartItems = new ArrayList<>();
	public List<ProductSpec> specs = new ArrayList<>();
	public List<NodeDetail> details = new ArrayList<>();
	/**
	 * Null until the first successful load; the click handlers, the popups and refreshViews all
	 * read it.
	 */
	public ProductInfo product;
	public ProductParam productParam;
	/**
	 * Request code for the attachment editor, matched in onActivityResult to add the product to
	 * the cart.
	 */
	public static final int attachRequestCode = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// Views and adapters must exist before the request is sent, because the response callback
		// updates refreshLayout and the adapters.
		initViews();
		loadProductInfo();
	}

	/** 下拉刷新商品详情 */
	public static void reloadProduct(ProductDetailActivity activity) {
		activity.loadProductInfo();
	}

	/** 商品信息加载完成，刷新页面 */
	public static void onProductLoaded(ProductDetailActivity activity) {
		activity.refreshViews();
	}

	/** 收藏/取消后更新收藏图标 */
	public static void onCollectChanged(ProductDetailActivity activity) {
		activity.updateCollectIcon();
	}

	/** 从套餐选择回调创建周期订单 */
	public static void addPeriodOrderStatic(ProductDetailActivity activity, ProductOption option, int periodDay, int num) {
		activity.createPeriodOrder(option, periodDay, num);
	}

	/** 从规格弹窗回调选定规格后结帐 */
	public static void checkoutStatic(ProductDetailActivity activity, ProductOption option, int count, ProductColor color, boolean isCheckout) {
		activity.selectOptionAndProceed(option, count, color, isCheckout);
	}

	/** 设置状态栏内容颜色 */
	public static void setStatusBarStatic(ProductDetailActivity activity, boolean dark) {
		activity.setStatusBarStyle(dark);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the badge from the cartItems field as this page last saw it; AppSettings is not
		// read again here.
		updateCartBadge();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the attachment editor adds anything: one unit of the product,
		// tagged with the attachment id left in AppState.selectedAttachment. A cancelled editor
		// changes nothing.
		if (resultCode == RESULT_OK && requestCode == attachRequestCode) {
			product.setAttach_id(AppState.selectedAttachment.getAid());
			addToCart(product, 1);
			ToastUtil.showToast(context, "已添加至购物车");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_cart: // 查看购物车
			// Viewing the cart requires login; a guest is sent to the login or register page
			// instead.
			if (!YMApplication.getInstance().isLogin()) {
				Navigator.openLoginOrRegister(context);
				return;
			}
			startActivity(new Intent(context, CartListActivity.class));
			// The detail page closes after opening the cart, so going back does not return here.
			finish();
			break;
		case R.id.btn_pay: // 直接购买
			showOptionPopup(true);
			break;
		case R.id.btn_buy: // 加入购物车，提交素材的弹窗直接添加购物车
			if (!YMApplication.getInstance().isLogin()) {
				Navigator.openLoginOrRegister(context);
				return;
			}
			// Type 1 products skip the option popup; the item goes to the cart only after the
			// attachment editor returns OK.
			if (product.getType() == 1) {
				openAttachEditor();
				return;
			}
			showOptionPopup(false);
			break;
		case R.id.iv_share:
		case R.id.ll_share_sim:
			showSharePopup();
			break;
		case R.id.ll_kefu:
			KefuDialog kefuDialog = new KefuDialog(context);
			kefuDialog.show();
			break;
		case R.id.ll_collect:
			toggleCollect();
			break;
		}
	}

	/** 弹出分享海报弹窗 */
	private void showSharePopup() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_container);
		SharePosterPopup sharePopup = new SharePosterPopup(context);
		// With clipping disabled, the popup may draw outside the screen bounds, so it can cover
		// the area under the status bar from the top edge.
		sharePopup.setClippingEnabled(false);
		sharePopup.showAtLocation(container, Gravity.TOP, 0, 0);
		sharePopup.showProduct(product);
		// The share data comes from the last successful load and stays null if no load has
		// succeeded yet.
		sharePopup.shareHelper.shareBean = shareBean;
	}

	public ShareBean shareBean;
	public LinearLayout collectLayout;
	public ImageView collectIcon;

	private void initViews() {
		context = this;
		instance = this;
		// Must run before AppSettings.getInstance() is used below to read the saved cart.
		AppSettings.init(this);
		backLayout = (RelativeLayout) findViewById(R.id.ll_back_sim);
		shareLayout = (RelativeLayout) findViewById(R.id.ll_share_sim);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		collectIcon = (ImageView) findViewById(R.id.iv_collect);
		collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
		cartLayout = (RelativeLayout) findViewById(R.id.rl_cart);
		cartMsgText = (TextView) findViewById(R.id.tv_cart_msg);
		nameText = (TextView) findViewById(R.id.tv_name);
		sellNumText = (TextView) findViewById(R.id.tv_sell_num);
		memberPriceView = (MemberPriceLargeView) findViewById(R.id.mp_price);

        banner = (Banner) findViewById(R.id.wg_banner);
        ToastUtil.setViewRatio(context, banner, 1, 1.0);

		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
		serviceLayout = (LinearLayout) findViewById(R.id.ll_kefu);
		productId = getIntent().getIntExtra("pid", 0);
		if (productId == 0) {
			ToastUtil.showToast(context, "参数错误");
			// finish() only schedules the close; the rest of initViews still runs, and onCreate
			// still calls loadProductInfo.
			finish();
		}
		cartItems = AppSettings.getInstance().getCartList();
		buyButton = (TextView) findViewById(R.id.btn_buy);
		payButton = (TextView) findViewById(R.id.btn_pay);
		buyButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		cartLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down re-requests the product. Each response path ends with
				// onRefreshComplete, which hides the refresh indicator.
				reloadProduct(ProductDetailActivity.this);
			}
		});
        pageTitleText = (TextView) findViewById(R.id.tv_page_title);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
		// The listener sits on the inner ScrollView, whose scroll offset decides which header is
		// shown.
		refreshLayout.getRefreshableView().setOnTouchListener(new ScrollTouchListener());
		specListView = (ExpandableHeightListView) findViewById(R.id.lv_spec);
		specListView.setExpanded(true);
		specAdapter = new ProductSpecAdapter(context, specs);
		specListView.setAdapter(specAdapter);
        detailAdapter = new NodeDetailAdapter(context, details, (Activity) context);
		detailListView = (ExpandableHeightListView) findViewById(R.id.lv_detail);
		detailListView.setExpanded(true);
		detailListView.setAdapter(detailAdapter);
		// Starts with the dark status bar to match topHeaderActive being true, where only the
		// floating back and share buttons are visible.
		setStatusBarStyle(false);
	}

	/** 根据滚动位置切换顶部标题栏 */
	public class ScrollTouchListener implements
			View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:
					int y = v.getScrollY();
					// 以200dp滚动距离作为判断标准
					if (y < DensityUtil.dip2px(context, 200F)) {
						if (!topHeaderActive) {
							headerLayout.setVisibility(View.GONE);
							backLayout.setVisibility(View.VISIBLE);
							shareLayout.setVisibility(View.VISIBLE);
							topHeaderActive = true;
							setStatusBarStatic(ProductDetailActivity.this, false);
						}
					} else {
						if (topHeaderActive) {
							headerLayout.setVisibility(View.VISIBLE);
							backLayout.setVisibility(View.GONE);
							shareLayout.setVisibility(View.GONE);
							topHeaderActive = false;
							setStatusBarStatic(ProductDetailActivity.this, true);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}
			return false;
		}
	}

	public boolean collected = false;
	/**
	 * True while the full header is hidden and the floating back and share buttons show; it starts
	 * true, so moves below the limit do nothing until the page has first scrolled past it.
	 */
	public boolean topHeaderActive = true;
	public ImageView shareIcon;

	// 设置状态栏颜色
	private void setStatusBarStyle(boolean light) {
		// true gives a white bar with the true flag, used while the full header is visible; false
		// gives the dark grey bar.
		if (light){
			ToastUtil.setStatusBarColor(this, "#FFFFFF",true);
		}else {
			ToastUtil.setStatusBarColor(this, "#444444",false);
		}
	}

	/** 加载商品详情 */
	private void loadProductInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", productId + "");
		ApiClient apiClient = new ApiClient(context);
		apiClient.postUrl(params, "https://www.shop.example/API/index.php?r=product/info", new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String message) {
				// Both callbacks post to the UI thread before touching any view, since the
				// response may arrive on another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only return_code 1000 is handled as success; any other code shows
							// the server's return_info text and leaves the page data unchanged.
							if (jsonObject.getInt("return_code") == 1000) {
                                // "data" is read as a string and parsed a second time, so it may
                                // arrive either as a nested object or as a JSON-encoded string.
                                jsonObject = new JSONObject(jsonObject.getString("data"));
                                product = JsonUtils.parseObject(jsonObject.getString("product"), new ProductInfo());
							    productParam = JsonUtils.parseObject(jsonObject.getString("product_param"), new ProductParam());
                                shareBean = JsonUtils.parseObject(jsonObject.getString("share"), new ShareBean());
								List<ProductSpec> specsNew = JsonUtils.parseList(jsonObject.getString("product_spec"), new ProductSpec());
                                List<NodeDetail> detailsNew = JsonUtils.parseList(jsonObject.getString("detail_list"), new NodeDetail());
                                List<ProductOption> optionsNew = JsonUtils.parseList(jsonObject.getString("product_option"), new ProductOption());
								List<ProductColor> colorsNew = JsonUtils.parseList(jsonObject.getString("product_color"), new ProductColor());
                                // 0 means not favourited; any other value counts as favourited.
                                if (jsonObject.getInt("is_collect")==0){
                                    collected=false;
                                }else {
                                    collected=true;
                                }
                                // A null list keeps the previous contents, while an empty list
                                // clears them. Colors are the exception: an empty colour list also
                                // keeps the old colours.
                                if (specsNew != null) {
									specs.clear();
									specs.addAll(specsNew);
								}
                                if (optionsNew != null) {
									options.clear();
									options.addAll(optionsNew);
								}
                                if (detailsNew != null) {
									details.clear();
									details.addAll(detailsNew);
								}
								if (colorsNew != null && colorsNew.size() > 0) {
									colors.clear();
									colors.addAll(colorsNew);
								}
								// The page is redrawn only after all lists are refilled, so the
								// adapters never show a half-updated set.
								onProductLoaded(ProductDetailActivity.this);
							} else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.showToast(context, "数据解析失败");
						}
						// Reached on success, on an error code and after a parse
						// exception alike.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

    /**
     * Comma-joined image URLs from the last banner load, kept so a banner click can pass the full
     * set to the photo viewer.
     */
    public String imageUrls;

	/** 刷新页面信息 */
	private void refreshViews() {
		backLayout.setFocusable(true);
		backLayout.setFocusableInTouchMode(true);
		backLayout.requestFocus();
		// Every field below is read from the freshly parsed product, so this method must not run
		// before a successful load.
		nameText.setText(product.getName());
		sellNumText.setText("已售 " + product.getSell_num());
		memberPriceView.bindPrice(product.getPrice(), product.getPrice_member());
		bottomLayout.setVisibility(View.VISIBLE);
		specAdapter.notifyDataSetChanged();
		detailAdapter.notifyDataSetChanged();
		updateCollectIcon();
		loadBanner();
		updateBuyButton();
	}

	/** 加载展示轮播图 */
	private void loadBanner() {
		// The cover comes first and any carousel images follow. For example, cover "a.jpg" and
		// carousel "b.jpg,c.jpg" join to "a.jpg,b.jpg,c.jpg", which gives three banner slides,
		// each through ImageUrls.mediumUrl.
		imageUrls = product.getCover_image();
		if(!StringUtils.isEmpty(product.getCarousel_image())){
			imageUrls+=","+product.getCarousel_image();
		}
		String[] urlsplit = imageUrls.split(",");
		List<String> arrayList = new ArrayList<>();
		for (int i = 0; i < urlsplit.length; i++) {
			arrayList.add(ImageUrls.mediumUrl(urlsplit[i]));
		}
		banner.setImages(arrayList);
		banner.setVisibility(View.VISIBLE);
		banner.setImageLoader(new BannerImageLoader());
		// Autoplay advances the banner every 2000 ms.
		banner.setDelayTime(2000);
		banner.isAutoPlay(true);
		banner.start();
		banner.setOnBannerClickListener(new com.youth.banner.listener.OnBannerClickListener() {
			@Override
			public void OnBannerClick(int position) {
				Intent intent = new Intent(context, PhotoShowActivity.class);
				intent.putExtra("position", position - 1);
				AppSettings.init(context);
				// The photo viewer gets its images through AppSettings, not the intent; only the
				// position travels as an extra.
				AppSettings.getInstance().setNodeImages(CategoryData.splitToNodeFiles(imageUrls));
				context.startActivity(intent);
			}
		});
	}

	/** 更新底部按钮状态 */
	private void updateBuyButton() {
		// 下架了，不能加入购物车
		if (product.getStatus() == 1) {
			buyButton.setText("商品已下架");
			buyButton.setClickable(false);
			buyButton.setBackgroundResource(R.drawable.btn_product_out);
			payButton.setVisibility(View.GONE);
			// The buy button is made visible explicitly, because a previous load of a type 2 or 3
			// product may have hidden it.
			buyButton.setVisibility(View.VISIBLE);
		} else {
			if (product.getStock() == 0) { // 商品已售罄
				buyButton.setText("商品已售完");
				buyButton.setClickable(false);
				buyButton.setBackgroundResource(R.drawable.btn_product_out);
				payButton.setVisibility(View.GONE);
			} else {
				if (product.getType() == 1) { // 提交素材
					buyButton.setText("提交素材");
					payButton.setVisibility(View.GONE);
				} else if (product.getType() == 2) { // 套餐选购
					buyButton.setVisibility(View.GONE);
					payButton.setVisibility(View.VISIBLE);
				} else if (product.getType() == 3) {
					buyButton.setVisibility(View.GONE);
					payButton.setVisibility(View.VISIBLE);
				} else { // 普通商品
					buyButton.setText("加入购物车");
					payButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 提交素材，打开上传素材编辑页 */
	private void openAttachEditor() {
		Intent intent = new Intent(context, ProductAttachActivity.class)
				.putExtra("pid", productId)
				.putExtra("attach_id", 0)
				.putExtra("is_edit", true);
		startActivityForResult(intent, attachRequestCode);

	}

	/** 更新收藏图标 */
	private void updateCollectIcon() {
		if (collected) {
			collectIcon.setImageResource(R.drawable.icon_btn_collect_select);
		} else {
			collectIcon.setImageResource(R.drawable.icon_btn_collect);
		}
	}

	/** 收藏/取消商品 */
	private void toggleCollect() {
		HashMap<String,String> params = new HashMap<>();
		params.put("node_id", productId+"");
		params.put("type", "0");
		String url;
		// The endpoint follows the current local state; collected flips only after the server
		// answers with code 1000, so a failed call leaves the icon as it was.
		if (collected){
			url = "https://www.shop.example/API/index.php?r=collect/delete";
		}else {
		    url = "https://www.shop.example/API/index.php?r=collect/create";
		}
		ApiClient apiClient = new ApiClient(context);
		apiClient.postUrl(params, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("return_code") == 1000) {
								// The state is toggled locally instead of reloading the product,
								// and the icon is redrawn from it.
								collected = !collected;
                                onCollectChanged(ProductDetailActivity.this);
							}else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.showToast(context, "数据解析失败");
						}
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	/** 更新购物车角标数量 */
	private void updateCartBadge() {
		// The badge number comes from CartUtils.totalCount over the lines, not from the number of
		// lines; with an empty list the badge is hidden.
		if (cartItems.size() > 0) {
			cartMsgText.setVisibility(View.VISIBLE);
			cartMsgText.setText(CartUtils.totalCount(cartItems) + "");
		} else
			cartMsgText.setVisibility(View.GONE);
	}

	/** 显示规格/套餐选择弹窗 */
	private void showOptionPopup(final boolean isCheckout) {
		// The popup receives the live option and colour lists. Its confirm is routed by product
		// type: type 2 creates a period order first, and every other type goes straight to
		// selectOptionAndProceed with the button's checkout flag.
		ProductCartPopup popupwindow = new ProductCartPopup(context, product, options, colors, productParam, new ProductCartPopup.CartListener() {
			@Override
			public void onConfirm(int num, ProductOption option, int periodDay, ProductColor color) {
				if (product.getType() == 2) {
					addPeriodOrderStatic(ProductDetailActivity.this, option, periodDay, num);
				} else {
					checkoutStatic(ProductDetailActivity.this, option, num, color, isCheckout);
				}
			}
		});
		// Giving the popup a background drawable, together with focusable and outside-touchable,
		// lets a tap outside the popup dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setAnimationStyle(R.style.DialogCartUp);
		popupwindow.showAtLocation(popupwindow.getContentView(), Gravity.BOTTOM, 0, 0);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ToastUtil.setBackgroundAlpha(1f, context);
			}
		});
		// Dims the activity to half alpha while the popup is open; the dismiss listener restores
		// full alpha.
		ToastUtil.setBackgroundAlpha(0.5f, context);
	}

	/** 应用选定的商品规格，直接结帐或加入购物车 */
	private void selectOptionAndProceed(ProductOption option, int num, ProductColor color, boolean isPay) {
		// A null option leaves the product's current price unchanged; a colour alone becomes the selection.
		if (option != null) {
			// The shared product object itself is modified: its option id, label and both prices
			// are overwritten. Everything read from it later, including checkout, sees the chosen
			// option. With colour "Red" and option "500g", the label becomes "Red 500g".
			product.setOptionIdSelect(option.getOid());
			if (color == null) {
				product.setOptionSelect(option.getName());
			} else {
				product.setOptionSelect(color.getName() + " " + option.getName());
				product.setColorIdSelect(color.getPcid());
			}
			product.setPrice(option.getPrice());
			product.setPrice_member(option.getPrice_member());
		} else if (color != null) {
			product.setOptionSelect(color.getName());
			product.setColorIdSelect(color.getPcid());
		}
		if (isPay) {
			product.setCount(num);
			// Checkout reads the product from AppState.selectedProduct, and this page closes once
			// checkout is opened.
			AppState.selectedProduct = product;
			startActivity(new Intent(context, MallCheckoutActivity.class).putExtra("is_pay", true));
			finish();
		} else {
			// Adding to the cart keeps the user on this page, so the badge is refreshed here.
			addToCart(product, num);
			updateCartBadge();
		}
	}

	/** 创建套餐订单 */
	private void createPeriodOrder(final ProductOption option, final int periodDay, final int num) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", productId + "");
		// The order request carries the option's name, prices and period count plus the period day
		// picked in the popup.
		params.put("name", option.getName());
		params.put("period_day", periodDay + "");
		params.put("period_num", option.getPeriod_num() + "");
		params.put("price", option.getPrice() + "");
		params.put("price_member", option.getPrice_member() + "");
		ApiClient apiClient = new ApiClient(context);
		apiClient.postUrl(params, "https://www.shop.example/API/index.php?r=orderPeriod/create", new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("return_code") == 1000) {
                                jsonObject = new JSONObject(jsonObject.getString("data"));
								int periodId = jsonObject.getInt("period_id");
								// The server's period id is stored on the product before checkout,
								// which then proceeds with no colour and in pay mode.
								product.setPeriod_id(periodId);
								checkoutStatic(ProductDetailActivity.this, option, num, null, true);
							} else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.showToast(context, "数据解析失败");
						}
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	/** 将本地商品添加购物车 */
	private void addToCart(ProductInfo product, int num) {
		// The returned list is saved and read back, so the cart page and the badge see the same
		// items, and the saved lines are copies: a later option pick on this page's product leaves
		// them as they were added.
		cartItems = CartUtils.addToCart(cartItems, product, num);
		AppSettings.getInstance().setCartList(cartItems);
		cartItems = AppSettings.getInstance().getCartList();
		updateCartBadge();
		ToastUtil.showToast(context, "购物车加入成功!");
	}
}
