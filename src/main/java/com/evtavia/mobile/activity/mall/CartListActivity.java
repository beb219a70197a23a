/*
 * Shows the stored cart, lets each row be changed through the adapter's callbacks, and hands the
 * cart on to checkout. The list is read from AppSettings at start. Each callback replaces
 * cartItems with the CartUtils result, gives it to the adapter, and then calls updateCart, which
 * recomputes the total, redraws the list, writes the list back and checks for an empty cart. On
 * resume, an AppState.networkReady flag set by MallCheckoutActivity after a confirmed payment
 * sends the user on to CheckoutSuccActivity instead.
 */
package com.evtavia.mobile.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CartAdapter;
import app.common.AppSettings;
import app.state.AppState;
import app.util.CartUtils;
import app.util.Navigator;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CheckoutSuccActivity;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.view.PageEmptyView;
import com.evtavia.mobile.view.price.PriceView;

import java.util.ArrayList;
import java.util.List;

public class CartListActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;// 上下文对象
	public PageEmptyView emptyView;
	public PriceView priceView;
	public TextView btnNext;
	/**
	 * Replaced as a whole by every row action and by onResume; the empty list here is swapped for
	 * the stored one in initViews.
	 */
	public List<ProductInfo>cartItems=new ArrayList<>();
	public PullToRefreshListView listView;
	public CartAdapter cartAdapter;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_cart);
        initViews();
    }
	/**
	 * Static entry point that the adapter callbacks use to run updateCart.
	 */
	public static void refreshCart(CartListActivity activity){activity.updateCart();}
	/**
	 * Writing the list back to AppSettings after every change matters because MallCheckoutActivity
	 * reads the cart from there, not from this screen.
	 */
	private void updateCart(){
		double total = CartUtils.calculateTotal(cartItems);
		priceView.setPriceWithColor(total,0);
		cartAdapter.notifyDataSetChanged();
		AppSettings.getInstance().setCartList(cartItems);
		updateEmptyView();
	}
	private void initViews(){
		context = this;
		// Must run before AppSettings.getInstance() is used a few lines below.
		AppSettings.init(this);
		emptyView = findViewById(R.id.pg_view);
		listView = findViewById(R.id.listview);
		priceView=findViewById(R.id.pv_price);
		cartItems=AppSettings.getInstance().getCartList();
		// All four callbacks follow the same steps: take the new list from CartUtils, hand it to
		// the adapter, then refresh the totals and storage.
		cartAdapter = new CartAdapter(this, cartItems, new CartAdapter.CartActionListener() {
			@Override
			public void onDelete(int position) {
				cartItems = CartUtils.removeFromCart(cartItems, position);
				cartAdapter.setItems(cartItems);
				refreshCart(CartListActivity.this);
			}

			@Override
			public void onAdd(int position) {
				cartItems = CartUtils.increaseCount(cartItems, position);
				cartAdapter.setItems(cartItems);
				refreshCart(CartListActivity.this);
			}

			@Override
			public void onReduce(int position) {
				cartItems = CartUtils.decreaseCount(cartItems, position);
				cartAdapter.setItems(cartItems);
				refreshCart(CartListActivity.this);
			}

			@Override
			public void onSelect(int position) {
				cartItems = CartUtils.toggleSelect(cartItems, position);
				cartAdapter.setItems(cartItems);
				refreshCart(CartListActivity.this);
			}
		});
		listView.setAdapter(cartAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header row comes first: position 1 maps to cartItems[0].
				Navigator.openProductDetail(context, cartItems.get(position - 1).getPid());
			}
		});
        // The first total is shown here without writing the list back, because it was just read
        // from storage.
        double total = CartUtils.calculateTotal(cartItems);
        priceView.setPriceWithColor(total,0);
		btnNext=findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		updateEmptyView();
	}
	/**
	 * Only the empty case changes anything: the next button is greyed and made unclickable, and
	 * the empty view is shown.
	 */
	private void updateEmptyView(){
		if (cartItems==null||cartItems.size()==0) {
			btnNext.setBackgroundColor(getResources().getColor(R.color.list_line));
			btnNext.setClickable(false);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.showEmpty(R.drawable.icon_empty_list, "购物车空空如也");
		}
	}
	@Override
	public void onClick(View v) {
		int tag = v.getId();
		// This screen finishes, so after payment MallCheckoutActivity starts it again.
		if (tag == R.id.btn_next) {
			startActivity(new Intent(context, MallCheckoutActivity.class));
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before navigating, so a later resume does not open the success
		// screen a second time.
		if (AppState.networkReady) {
			AppState.networkReady = false;
			startActivity(new Intent(context, CheckoutSuccActivity.class));
			finish();
		} else {
			cartItems = AppSettings.getInstance().getCartList();
			cartAdapter.notifyDataSetChanged();
		}
	}
}
