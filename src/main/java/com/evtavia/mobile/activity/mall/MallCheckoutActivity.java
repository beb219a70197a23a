/*
 * Builds and pays for an order, either for the selected cart items or for a single product passed
 * through AppState. onCreate reads the intent flags, then loadCheckoutData picks the products and
 * asks the server for the default address and express fee before redrawing the totals. The pay
 * button requires an address. It then posts the order as comma-joined lists, one entry per
 * product, and uses the returned order id to request a pay token. A pay result delivered to
 * messageHandler with status "9000" starts checkPaySuccess. That call rewrites the stored cart and
 * returns to CartListActivity, with AppState.networkReady set to move it on to the success screen.
 */
package com.evtavia.mobile.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CheckoutAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.PriceFormatter;
import app.state.AppState;
import app.util.CartUtils;
import app.util.CategoryData;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.my.AddressListActivity;
import com.evtavia.mobile.bean.PayResult;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.UserAddress;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PayTypeView;
import com.evtavia.mobile.view.price.PriceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MallCheckoutActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * The value of msg.what that messageHandler treats as a payment result, with the result string
     * in msg.obj.
     */
    public static final int MSG_PAY_RESULT = 1001;
	public static final int MSG_CHECK_RESULT = 1002;
	/**
	 * Request code that onActivityResult checks.
	 */
	public static final int REQUEST_ADDRESS = 1003;
    public Context context;
    /**
     * Set in initViews and cleared in onDestroy, so it is null whenever no checkout screen is
     * alive.
     */
    public static MallCheckoutActivity instance;
	public RelativeLayout addressLayout;
	public RelativeLayout couponLayout;
	public ExpandableHeightListView productListView;
	public PullToRefreshScrollView scrollWrap;
	public RelativeLayout headerLayout;
	public TextView payButton;
	public UserInfo userInfo;
	public PriceView priceView;
	public TextView addressText;
	public TextView expressHintText;
	public PayTypeView payTypeView;
	public TextView expressPriceText;
	public TextView couponPriceText;
	public TextView couponNoText;
	public CheckoutAdapter checkoutAdapter;
	/**
	 * Shared with checkoutAdapter; splitCartItems clears and refills it in place so the adapter
	 * sees the new contents.
	 */
	public List<ProductInfo> selectedProducts = new ArrayList<>();
	/**
	 * Kept so that, after a confirmed payment, only the unbought items are written back as the
	 * cart.
	 */
	public List<ProductInfo> unselectedProducts = new ArrayList<>();
	/**
	 * Goods total plus express fee, computed in updateTotals and sent as price_total.
	 */
	public double totalPrice = 0.00;
	/**
	 * Taken from express_info.price; zero hides the express hint.
	 */
	public int expressFee = 0;
	public String expressDesc;
	/**
	 * Order id returned by the checkout call; it feeds buildOrderNo and the payment check.
	 */
	public int orderId;
	/**
	 * When any of these three intent flags is true, the order holds only AppState.selectedProduct
	 * and the stored cart is left alone.
	 */
	public boolean isRecipe;
	public boolean isPay;
	public boolean isPack;
	/**
	 * Created with no Looper, so it handles messages on the thread that built the activity.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAY_RESULT:
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					Log.e("alipay", "resultStatus = " + resultStatus);
					Log.e("alipay", "getResult = " + (String) msg.obj);
					Log.e("alipay", "getMemo = " + payResult.getMemo());
					// Only "9000" goes on to the server check. "8000" shows a notice and keeps the
					// progress showing; any other status shows a failure and hides it.
					if (TextUtils.equals(resultStatus, "9000")) {
						checkPaySuccess();
					} else {
						if (TextUtils.equals(resultStatus, "8000")) {
							ToastUtil.showResource(context, R.string.pay_on_sure);
						} else {
							ToastUtil.showResource(context, R.string.pay_failure);
							dismissProgress();
						}
					}
					break;
				case MSG_CHECK_RESULT:
					ToastUtil.showText(context, "检查结果为：" + msg.obj);
					break;
			}
		}
	};

	private String getDefaultTitle() {
		return "购买领喵商品";
	}

	/**
	 * For counts 2 and 1 this gives "2,1"; an empty selection gives "". Each join method walks
	 * selectedProducts in the same order, so entry i of every list describes the same product.
	 */
	private String joinCounts() {
		String counts = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				counts = counts + ",";
			}
			counts = counts + selectedProducts.get(i).getCount();
		}
		return counts;
	}

	private String joinProductIds() {
		String productIds = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				productIds = productIds + ",";
			}
			productIds = productIds + selectedProducts.get(i).getPid();
		}
		return productIds;
	}

	private String joinOptionIds() {
		String optionIds = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				optionIds = optionIds + ",";
			}
			optionIds = optionIds + selectedProducts.get(i).getOptionIdSelect();
		}
		return optionIds;
	}

	private String joinOptionSelect() {
		String optionSelect = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			// A null is replaced by "" on the product itself; otherwise string concatenation would
			// send the text "null".
			if (selectedProducts.get(i).getOptionSelect() == null) {
				selectedProducts.get(i).setOptionSelect("");
			}
			if (i > 0) {
				optionSelect = optionSelect + ",";
			}
			optionSelect = optionSelect + selectedProducts.get(i).getOptionSelect();
		}
		return optionSelect;
	}

	private String joinPeriodIds() {
		String periodIds = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				periodIds = periodIds + ",";
			}
			periodIds = periodIds + selectedProducts.get(i).getPeriod_id();
		}
		return periodIds;
	}

	private String joinPrices() {
		String prices = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				prices = prices + ",";
			}
			// The member price is used only when the user's role type is 1 and that price is
			// positive. For example, price 10 and member price 8 give "8" for a role 1 user and
			// "10" for anyone else.
			if (YMApplication.getInstance().getUserInfo().getCustomer_role_type() == 1 && selectedProducts.get(i).getPrice_member() > 0) {
				prices = prices + selectedProducts.get(i).getPrice_member();
			} else {
				prices = prices + selectedProducts.get(i).getPrice();
			}
		}
		return prices;
	}

	private void loadCheckoutData() {
		// Splitting first makes price_product and product_ids reflect the current selection.
		splitCartItems();
		showProgress(getString(R.string.loading));
		HashMap<String, String> params = new HashMap<>();
		params.put("price_product", "" + CartUtils.calculateTotal(selectedProducts));
		params.put("product_ids", joinProductIds());
		// is_recipe is sent only when true; otherwise the key is left out.
		if (isRecipe) {
			params.put("is_recipe","1");
		}
		ApiClient api = new ApiClient(context);
		api.postUrl(params, "https://www.shop.example/API/index.php?r=mall/checkoutBefore", new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String errorInfo) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showText(context, errorInfo);
						dismissProgress();
						scrollWrap.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject returnObject = new JSONObject(response);
							int returnCode = returnObject.getInt("return_code");
							if (returnCode == 1000) {
								JSONObject dataObject = new JSONObject(returnObject.getString("data"));
								// The server's address replaces the shared default address on
								// every load.
								AppState.defaultAddress = (UserAddress) JsonUtils.parseObject(dataObject.getString("address"), new UserAddress());
								JSONObject expressObject = new JSONObject(dataObject.getString("express_info"));
								expressFee = expressObject.getInt("price");
								expressDesc = expressObject.getString("desc");
								// Stores back the user info that initViews read.
								YMApplication.getInstance().setUserInfo(userInfo);
								refreshCheckoutView(MallCheckoutActivity.this);
							} else {
								ToastUtil.showText(context, returnObject.getString("return_info"));
							}
						} catch (Exception ignore) {
						}
						// Progress and the pull indicator end whatever the return code, and even
						// after a parse error.
						dismissProgress();
						scrollWrap.onRefreshComplete();
					}
				});
			}
		});
	}

	private void initViews() {
		context = this;
		instance = this;
		userInfo = YMApplication.getInstance().getUserInfo();
		AppSettings.init(this);
		isRecipe = getIntent().getBooleanExtra("is_recipe", false);
		isPay = getIntent().getBooleanExtra("is_pay", false);
		isPack = getIntent().getBooleanExtra("is_pack", false);
		scrollWrap = findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadCheckoutData(MallCheckoutActivity.this);
			}

			// Only a pull down reloads; a pull up does nothing.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		productListView = findViewById(R.id.lv_product);
		productListView.setExpanded(true);
		// The adapter is bound to the selectedProducts instance, which is never reassigned.
		checkoutAdapter = new CheckoutAdapter(context, selectedProducts);
		productListView.setAdapter(checkoutAdapter);
		payButton = findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		priceView = findViewById(R.id.pv_price);
		addressText = findViewById(R.id.tv_address);
		expressHintText = findViewById(R.id.tv_express_hint);
		payTypeView = findViewById(R.id.pt_pay);
		couponLayout = findViewById(R.id.rl_coupon);
		expressPriceText = findViewById(R.id.tv_express_price);
		couponPriceText = findViewById(R.id.tv_coupon_price);
		couponNoText = findViewById(R.id.tv_coupon_no);
		headerLayout = findViewById(R.id.rl_header);
		addressLayout = findViewById(R.id.rl_address);
		addressLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
	}

	/**
	 * Marks the shared single product as selected before adding it. In cart mode, every stored
	 * item goes to exactly one of the two lists according to isCart_select.
	 */
	private void splitCartItems() {
		selectedProducts.clear();
		unselectedProducts.clear();
		if (isPay || isRecipe || isPack) {
			AppState.selectedProduct.setCart_select(true);
			selectedProducts.add(AppState.selectedProduct);
		} else {
			List<ProductInfo> cartItems = AppSettings.getInstance().getCartList();
			for (int i = 0; i < cartItems.size(); i++) {
				if (cartItems.get(i).isCart_select()) {
					selectedProducts.add(cartItems.get(i));
				} else {
					unselectedProducts.add(cartItems.get(i));
				}
			}
		}
	}

	private void updateAddress() {
		addressText.setText(CategoryData.formatAddress(AppState.defaultAddress));
	}

	private void updateTotals() {
		// With nothing selected, the earlier totals stay on screen.
		if (selectedProducts.size() == 0) {
			return;
		}
		// For example, goods worth 100 with an express fee of 10 give 110, which is shown and
		// passed to the pay type view. On the first resume the fee is still 0, because the express
		// info has not arrived yet.
		totalPrice = CartUtils.calculateTotal(selectedProducts);
		if (expressFee > 0) {
			totalPrice = totalPrice + expressFee;
			expressHintText.setVisibility(View.VISIBLE);
			expressHintText.setText(expressDesc);
		} else {
			expressHintText.setVisibility(View.GONE);
		}
		expressPriceText.setText(PriceFormatter.formatPriceWithSymbol(expressFee));
		priceView.setPriceWithColor(totalPrice,0);
		payTypeView.setPrice(true, totalPrice);
	}

	private void refreshUi() {
		headerLayout.setVisibility(View.VISIBLE);
		checkoutAdapter.notifyDataSetChanged();
		updateAddress();
		updateTotals();
	}

	public static void reloadCheckoutData(MallCheckoutActivity activity) {
		activity.loadCheckoutData();
	}

	public static void refreshCheckoutView(MallCheckoutActivity activity) {
		activity.refreshUi();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_ADDRESS:
					int index = data.getIntExtra("position", -1);
					// A result without a position, which reads as -1, leaves the totals alone.
					if (index > -1) {
						updateTotals();
					}
					break;
				default:
					break;
			}
		}
	}

	private void submitOrder() {
		showLoading();
		HashMap<String, String> params = new HashMap<>();
		params.put("price_total", "" + totalPrice);
		params.put("price_express", "" + expressFee);
		// onClick has already checked that the default address exists and has a non-zero aid.
		params.put("aid", "" + AppState.defaultAddress.getAid());
		params.put("product_ids", joinProductIds());
		params.put("product_options", joinOptionSelect());
		params.put("product_counts", joinCounts());
		params.put("product_prices", joinPrices());
		params.put("attach_ids", joinAttachIds());
		params.put("product_option_ids", joinOptionIds());
		params.put("product_color_ids", joinColorIds());
		// On the isPay path the selection holds exactly one product, so the first product's type
		// decides whether period_id is sent.
		if (isPay && selectedProducts.get(0).getType() == 2) {
			params.put("period_id", joinPeriodIds());
		}
		if (isPack) {
			params.put("is_pack", "1");
		}
		// The chosen pay type is sent here, and requestPayToken checks it again to choose which
		// token call to make.
		params.put("pay_type", "" + payTypeView.getPayType());
		ApiClient api = new ApiClient(context);
		api.postUrl(params, "https://www.shop.example/API/index.php?r=mall/checkout", new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String errorInfo) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showText(context, errorInfo);
						dismissProgress();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject returnObject = new JSONObject(response);
							int returnCode = returnObject.getInt("return_code");
							if (returnCode == 1000) {
								// The progress dialog stays up, because the token request
								// continues the same flow.
								orderId = new JSONObject(returnObject.getString("data")).getInt("oid");
								requestPayToken();
							} else {
								ToastUtil.showText(context, returnObject.getString("return_info"));
								dismissProgress();
							}
						} catch (Exception ignore) {
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for the pay token of the order for the chosen pay type. A granted token is for the pay
	 * SDK, which is not in this build (its result would come as MSG_PAY_RESULT); a refused one shows
	 * the server's text and ends the waiting, and the order stays unpaid.
	 */
	private void requestPayToken() {
		HashMap<String, String> params = new HashMap<>();
		params.put("order_no", buildOrderNo());
		ResultCallback<String> callback = new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String errorInfo) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showText(context, errorInfo);
						dismissProgress();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject returnObject = new JSONObject(response);
							if (returnObject.getInt("return_code") != 1000) {
								ToastUtil.showText(context, returnObject.getString("return_info"));
								dismissProgress();
							}
						} catch (Exception ignore) {
						}
					}
				});
			}
		};
		ApiClient api = new ApiClient(context);
		// Any pay type other than PAY_ALIPAY takes the WeChat Pay token call.
		if (payTypeView.getPayType() == PayTypeView.PAY_ALIPAY) {
			api.getAlipayToken(params, callback);
		} else {
			api.getWechatPayToken(params, callback);
		}
	}

	private String joinAttachIds() {
		String param = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				param = param + ",";
			}
			param = param + selectedProducts.get(i).getAttach_id();
		}
		return param;
	}

	private String joinColorIds() {
		String param = "";
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (i > 0) {
				param = param + ",";
			}
			param = param + selectedProducts.get(i).getColorIdSelect();
		}
		return param;
	}

	private String buildOrderNo() {
			// For order 42 at millisecond 123456 this gives "42_2_123456", so each token request
			// carries a different order_no.
			return orderId + "_2_" + System.currentTimeMillis();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_checkout);
		// Views and intent flags must be ready before loading, because the load reads the flags
		// and ends the pull indicator.
		initViews();
		loadCheckoutData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		if (tag == R.id.btn_pay) {//结算
			// An address that is missing or has aid 0 blocks the order and shows a prompt.
			if (AppState.defaultAddress == null || AppState.defaultAddress.getAid() == 0) {
				ToastUtil.showText(context, "请填写收货地址");
				return;
			}
			submitOrder();
		} else if (tag == R.id.rl_address) {//地址管理
			// Opened with startActivity; when this screen resumes, onResume redraws the address
			// from AppState.defaultAddress.
			startActivity(new Intent(context, AddressListActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, including the first, so it shows whatever the
		// shared address and totals hold at that moment.
		updateAddress();
		updateTotals();
	}

	/**
	 * On return_code 1000 the cart, when it was read, is replaced by the unselected items and
	 * networkReady is set.
	 * Then CartListActivity opens, and its onResume moves on to the success screen.
	 */
	public void checkPaySuccess() {
		HashMap<String, String> params = new HashMap<>();
		params.put("oid", "" + orderId);
		ApiClient api = new ApiClient(context);
		api.postUrl(params, "https://www.shop.example/API/index.php?r=mall/paySuccessCheck", new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String errorInfo) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showText(context, errorInfo);
						dismissProgress();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject returnObject = new JSONObject(response);
							int returnCode = returnObject.getInt("return_code");
							if (returnCode == 1000) {
								// Single-product purchases leave the stored cart untouched.
								if (!(isPay || isRecipe || isPack)) {
									AppSettings.getInstance().setCartList(unselectedProducts);
								}
								ToastUtil.showResource(context, R.string.pay_success);
								AppState.networkReady = true;
								// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
								// CartListActivity in the task; CartListActivity's onResume then
								// reads networkReady.
								startActivity(new Intent(context, CartListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							} else {
								ToastUtil.showText(context, returnObject.getString("return_info"));
							}
						} catch (Exception ignore) {
						}
						// Reached on every success reply, whether or not payment was confirmed.
						dismissProgress();
					}
				});
			}
		});
	}
}
