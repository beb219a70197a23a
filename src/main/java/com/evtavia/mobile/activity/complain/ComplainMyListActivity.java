/*
 * Lists the user's own complaints in pages keyed by the id of the last loaded item, with actions
 * to open, edit or delete each one. loadComplains posts lastId, appends the returned page to
 * complains, advances lastId and switches between the list and an empty view. Pull-up loads the
 * next page, and pull-down clears the list and restarts from 0. Row taps open the detail screen
 * and the adapter's edit action opens the create screen with the same id. Its delete action asks
 * for confirmation before deleteComplain posts the id and drops the item locally.
 */
package com.evtavia.mobile.activity.complain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.ComplainAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.ConfirmDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpComplain;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ComplainMyListActivity extends MainActivity2 implements View.OnClickListener{
	public PullToRefreshScrollView refreshLayout;
	public ExpandableHeightListView listView;
	public PageEmptyView emptyView;
	
	public ComplainAdapter adapter;
	
	public Context context;
	
	/**
	 * Shared by the adapter, the row listeners and deleteComplain; positions from the adapter
	 * index straight into this list.
	 */
	public List<CpComplain> complains = new ArrayList<>();
	
	/**
	 * Paging cursor: 0 before the first page, then the cid of the last item received.
	 */
	public int lastId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_mylist);
		initViews();
		loadComplains();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		context = this;
		AppSettings.init(context);
		
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		
		listView.setExpanded(true);
		
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadComplains();
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				complains.clear();
				adapter.notifyDataSetChanged();
				lastId = 0;
				loadComplains();
			}
		});
		
		adapter = new ComplainAdapter(context, complains);
		adapter.setListener(new ComplainAdapter.ComplainActionListener() {
			@Override
			public void onEdit(int position) {
				// Editing passes the cid as "complain_id", the same key the detail screen reads.
				startActivity(new Intent(context, ComplainCreateActivity.class).putExtra("complain_id", complains.get(position).getCid()));
			}
			
			@Override
			public void onDelete(final int position) {
				ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onOk() {
						deleteComplain(position);
					}
					
					@Override
					public void onCancel() {}
				});
				confirmDialog.setTitleText("确定删除此条", View.VISIBLE);
				confirmDialog.show();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(context, ComplainDetailActivity.class).putExtra("complain_id", complains.get(position).getCid()));
			}
		});
	}
	
	//逐页加载
	private void loadComplains() {
		HashMap<String, String> params = new HashMap<>();
		params.put("last_id", lastId+"");
		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://api.service.example/API/index.php?r=complain/myList", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jo = new JSONObject(response);
							switch (jo.getInt("return_code")) {
							case 1000:
								JSONObject dataJo = new JSONObject(jo.getString("data"));
								List<CpComplain> list = JsonUtils.parseList(dataJo.getString("complain_list"), new CpComplain());
								if(list.size() > 0) {
									complains.addAll(list);
									// For example, a page whose last item has cid 42 sets lastId
									// to 42, and the next pull-up sends last_id=42.
									lastId = list.get(list.size() - 1).getCid();
									adapter.notifyDataSetChanged();
									
									// A non-empty page always switches back from the empty view,
									// which covers a reload after the empty view was shown.
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}else{
									// An empty reply means there are no items at all only when
									// nothing was loaded before; otherwise it marks the end of the
									// list.
									if(complains.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list, "您没有发布曝光消息");
									}else
										ToastUtil.showToastRes(context, R.string.no_more_data);
								}
								break;
							default:
								ToastUtil.showToast(context, jo.getString("return_info"));
								break;
							}
						}catch (Exception e) {}
						refreshLayout.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
	
	//删除曝光
	private void deleteComplain(final int position) {
		HashMap<String, String> params = new HashMap<>();
		// The item is read when the request starts; on success that same item is
		// removed locally without reloading, and lastId is left unchanged.
		final CpComplain complain = complains.get(position);
		params.put("complain_id", complain.getCid()+"");
		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://api.service.example/API/index.php?r=complain/delete", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jo = new JSONObject(response);
							switch (jo.getInt("return_code")) {
							case 1000:
								ToastUtil.showToast(context, "删除成功");
								// Removal uses the object captured at request time rather than the
								// position, so it targets that complaint even if rows have moved
								// since; if it is no longer in the list, nothing changes.
								complains.remove(complain);
								adapter.notifyDataSetChanged();
								break;
							// Other return codes end silently, with no message and no change to
							// the list.
							default:
								break;
							}
						}catch (Exception e) {}
						refreshLayout.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only a default branch exists, so any click routed here does nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
