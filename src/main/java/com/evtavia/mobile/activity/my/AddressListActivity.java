/*
 * Lists the user's saved addresses for picking, editing, deleting or adding one. addresses backs
 * the adapter, and loadAddresses refreshes it from the server whenever the screen resumes or is
 * pulled to refresh. A tap stores the chosen address in AppState.defaultAddress, returns its aid
 * as a RESULT_OK result and closes the screen. A long press opens a dialog: edit opens
 * AddressUpdateActivity with that address in AppState, and delete posts a deletion.
 * AppState.defaultAddress is the shared handoff to AddressUpdateActivity; it is set to null when
 * adding, so that screen starts empty.
 */
package com.evtavia.mobile.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.AddressAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.state.AppState;
import app.ui.dialog.MoreActionDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.UserAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddressListActivity extends MainActivity2 implements View.OnClickListener {
	public PullToRefreshListView listView;
	public AddressAdapter adapter;
	public TextView titleView, addView;
	
	public List<UserAddress> addresses = new ArrayList<UserAddress>();
	
	public Context context;
	/**
	 * List index of the address awaiting deletion. It is set just before the delete request and
	 * used to remove that row on success, and stays -1 until a delete is requested.
	 */
	public int pendingDeletePosition = -1;
	
	/**
	 * Static wrappers that let the anonymous listeners call the private load and delete methods on
	 * the given activity.
	 */
	public static void reloadList(AddressListActivity that) {
		that.loadAddresses();
	}
	
	public static void requestDelete(AddressListActivity that, int aid) {
		that.deleteAddress(aid);
	}
	
	/**
	 * Posts the aid for deletion behind a progress indicator. On return_code 1000 it removes the
	 * entry at pendingDeletePosition locally without reloading. A response that fails to parse
	 * triggers a full loadAddresses to resync the list. Both callbacks dismiss the progress
	 * indicator.
	 */
	private void deleteAddress(int aid) {
		showProgress("删除中....");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid", aid+"");
		new ApiClient(this).postUrl(params,
				"https://www.service-host.example/API/index.php?r=location/addressDelete",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String errorCode, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(context, message);
								dismissProgress();
							}
						});
					}
					
					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {
							public void run() {
								try{
									JSONObject jsonObject = new JSONObject(response);
									int returnCode = jsonObject.getInt("return_code");
									if(returnCode==1000){
										ToastUtil.showToast(context, "删除成功!");
										addresses.remove(pendingDeletePosition);
										adapter.notifyDataSetChanged();
									}else{
										ToastUtil.showToast(context, jsonObject.getString("return_info"));
									}
								}catch(Exception ex){
									ToastUtil.showToast(context, "删除结果异常，正在刷新列表");
									loadAddresses();
								}
								dismissProgress();
							}
						});
					}
				});
	}
	
	/**
	 * Requests the full list with no parameters under a loading indicator. A non-empty
	 * address_list replaces all current entries; a failure toasts the message and ends the refresh
	 * and progress states.
	 */
	private void loadAddresses(){
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		new ApiClient(this).postUrl(params,
				"https://www.service-host.example/API/index.php?r=location/addressList",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String errorCode, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(context, message);
								listView.onRefreshComplete();
								dismissProgress();
							}
						});
					}
					
					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {
							public void run() {
								try{
									JSONObject jsonObject = new JSONObject(response);
									int returnCode = jsonObject.getInt("return_code");
									if(returnCode==1000){
										JSONObject dataJSON = new JSONObject(jsonObject.getString("data"));
										List<UserAddress> addressTmp = JsonUtils.parseList(dataJSON.getString("address_list"), new UserAddress());
										if(addressTmp.size()>0){
											addresses.clear();
											listView.onRefreshComplete();
											addresses.addAll(addressTmp);
											adapter.notifyDataSetChanged();
										}
									}else{
										ToastUtil.showToast(context, jsonObject.getString("return_info"));
									}
								}catch(Exception ex){
									ToastUtil.showToast(context, "地址列表加载失败");
								}
								// Runs after both the success and parse-failure branches, so the
								// pull header and the progress indicator close either way.
								listView.onRefreshComplete();
								dismissProgress();
							}
						});
					}
				});
	}
	
	private void initViews(){
		context = this;
		titleView = (TextView)findViewById(R.id.tv_page_title);
		addView = (TextView)findViewById(R.id.tv_add);
		titleView.setText("选择地址");
		addView.setOnClickListener(this);
		
		listView = (PullToRefreshListView)findViewById(R.id.listView); 
		adapter = new AddressAdapter(context, addresses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				reloadList(AddressListActivity.this);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				reloadList(AddressListActivity.this);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position counts one leading header row of the pull-to-refresh list ahead of the
				// data, so position 1 maps to addresses.get(0). The long-press actions below use
				// the same offset.
				AppState.defaultAddress = addresses.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("aid", addresses.get(position-1).getAid());
				// The caller receives only the aid extra; the full address object travels through
				// AppState.defaultAddress.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// The long-press listener goes on the inner ListView from getRefreshableView. Returning
		// true consumes the event, so the press does not also count as a tap and finish the
		// screen.
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				MoreActionDialog dialog = new MoreActionDialog(context, new MoreActionDialog.MoreActionListener() {
					public void onEdit() {
						AppState.defaultAddress = addresses.get(position - 1);
						startActivity(new Intent(context, AddressUpdateActivity.class));
					}

					public void onDelete() {
						// The index is saved before the request because the deletion callback
						// needs it to remove the row after the server confirms.
						pendingDeletePosition = position - 1;
						requestDelete(AddressListActivity.this, addresses.get(position - 1).getAid());
					}
				});
				dialog.showDeleteButton();
				dialog.showEditButton();
				dialog.show();
				return true;
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading in onResume fills the list on first display and again after returning from
		// AddressUpdateActivity, so added or edited addresses appear.
		loadAddresses();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_add:
			// Clearing the shared address makes AddressUpdateActivity open in add mode, with empty
			// fields and no aid sent on save.
			AppState.defaultAddress = null;
			startActivity(new Intent(context, AddressUpdateActivity.class));
			break;
		}
	}
}
