/*
 * Shows the companies in one ranking, page by page. The ranking comes from the rank_id extra, and
 * the title and optional description come from other extras. loadCompanies posts a cursor
 * (last_id), the rank id and the number already loaded. It appends each non-empty page to the
 * shared companies list and moves the cursor to that page's last cid. Pulling up fetches the next
 * page. Pulling down clears the list and the cursor and reloads from the start. onCreate loads the
 * first page after initViews has built the views and adapter.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CompanyAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompany;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankCompanyDetailActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;
	
	public TextView titleView;
	public TextView descriptionView;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshView;
	public ExpandableHeightListView companyList;
	public CompanyAdapter adapter;
	
	/**
	 * Stays 0 when the launching intent carries no rank_id.
	 */
	public int rankId=0;
	/**
	 * Paging cursor: 0 requests the first page, and after each non-empty page it holds the cid of
	 * that page's last company. For example, a page ending with cid 57 makes the next request send
	 * last_id=57.
	 */
	public int lastId=0;
	public List<CpCompany> companies=new ArrayList<CpCompany>();

	private void loadCompanies(){
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("last_id", lastId+"");
		requestParam.put("rid", rankId+"");
		// The count already shown. For example, after two pages of 10 this sends load_count=20,
		// and after a pull-down clear it sends 0.
		requestParam.put("load_count", companies.size()+"");

		ApiClient apiClient = new ApiClient(context);
		apiClient.postUrl(requestParam, "https://www.service.example/API/index.php?r=rank/index", new ResultCallback<String>(){
			@Override
			public void onFailure(String code, final String message){
				RankCompanyDetailActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						ToastUtil.show(context, message);
						refreshView.onRefreshComplete();
					}
				});
			}
			
			@Override
			public void onSuccess(final String response){
				RankCompanyDetailActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						try{
							JSONObject json = new JSONObject(response);
							int rspStatus = json.getInt("return_code");
							// Only 1000 counts as success; other codes show return_info and leave
							// the list and cursor unchanged.
							if (rspStatus == 1000){
								JSONObject data = new JSONObject(json.getString("data"));
								List<CpCompany> companyTemp=JsonUtils.parseList(data.getString("company_list"), new CpCompany());
								if (companyTemp.size()>0)
								{
									// Pages are appended, not replaced, so the list grows with
									// each pull-up until a pull-down clears it.
									companies.addAll(companyTemp);
									lastId=companyTemp.get(companyTemp.size()-1).getCid();
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									companyList.setVisibility(View.VISIBLE);
								}
								else{
									// An empty page shows the empty view only if nothing has been
									// loaded; otherwise it means the end was reached. lastId does
									// not move, so another pull-up repeats the same request.
									if (companies.size()==0)
									{
										emptyView.setVisibility(View.VISIBLE);
										companyList.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关企业");
									}
									else{
										ToastUtil.show(context, "已加载完毕");
									}
								}
							}
							else{
								ToastUtil.show(context, json.getString("return_info"));
							}
						}
						catch (Exception ex){
							
						}
						// Runs after the response is handled, including after a caught parse
						// error, so either pull direction's indicator is released.
						refreshView.onRefreshComplete();
					}
				});
			}
		});
	}

	private void initViews(){
		context = this;
		rankId=getIntent().getIntExtra("rank_id", 0);
		AppSettings.init(context);
		
		titleView=(TextView)findViewById(R.id.tv_title);
		titleView.setText(getIntent().getStringExtra("rank_name"));
		
		descriptionView=(TextView)findViewById(R.id.tv_des);
		String description=getIntent().getStringExtra("description");
		// The description row is hidden when the extra is missing or empty, so no blank space is
		// left.
		if (!StringUtils.isEmpty(description))
		{
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
		}
		else
		{
			descriptionView.setVisibility(View.GONE);
		}

		emptyView=(PageEmptyView)findViewById(R.id.pg_view);
		refreshView=(PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
		companyList=(ExpandableHeightListView)findViewById(R.id.list_view);
		companyList.setExpanded(true);
		
		// BOTH enables both pull directions, and each maps to one callback of OnRefreshListener2.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView){
				// 加载更多
				loadCompanies();
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView){
				// 清空后重新加载
				companies.clear();
				adapter.notifyDataSetChanged();
				// The cursor must be reset with the list. Otherwise the reload would send the old
				// last_id with load_count 0 and continue from the previous position.
				lastId=0;
				loadCompanies();
			}
		});
		
		adapter=new CompanyAdapter(context,companies);
		adapter.enableRank();
		companyList.setAdapter(adapter);
		companyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped company's cid is passed as company_id to the detail screen.
				startActivity(new Intent(context, CompanyDetailActivity.class).putExtra("company_id", companies.get(position).getCid()));
			}
		});
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_company_detail);
        initViews();
        // The first page is requested only after initViews, because the callback uses adapter,
        // emptyView and refreshView.
        loadCompanies();
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
	}  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
