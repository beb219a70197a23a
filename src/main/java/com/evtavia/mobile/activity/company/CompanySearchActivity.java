/*
 * Runs a keyword search for companies, limited by a city code taken from the launching intent, and
 * lists the results. search() posts the keyword through ApiClient, and both callbacks switch to
 * the UI thread. A non-empty result replaces the contents of the companies list, which the adapter
 * displays by reference. A search starts from the button, the keyboard's search action, or a pull
 * from the end of the scroll view, which clears the list first. Tapping a result either opens the
 * company's detail screen or, when launched with is_circle, returns that company's cid to the
 * caller.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CompanyAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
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

public class CompanySearchActivity extends MainActivity2 implements View.OnClickListener{
     public Context context;
     public EditText searchInput;
     public TextView searchButton;
     public PageEmptyView emptyView;
     public PullToRefreshScrollView refreshView;
     public ExpandableHeightListView resultList;
     public CompanyAdapter adapter;

 	 /**
 	  * Shared by reference with the adapter, so it is changed in place and followed by
 	  * notifyDataSetChanged rather than replaced by a new list.
 	  */
 	 public List<CpCompany> companies=new ArrayList<CpCompany>();
     public boolean isCircle=false;
     /**
      * Overwritten in initViews by the intent extra; getStringExtra gives null when the extra is
      * absent.
      */
     public String cityCode="";
     
     private void search()
     {
    	// An empty keyword sends no request, but the refresh is still completed so a pull that
    	// started this call does not leave the indicator spinning.
    	if (searchInput.getText().toString().equals("")) {
    		refreshView.onRefreshComplete();
    		return;
    	}
     	
    	Map<String, String> requestParam = new HashMap<String, String>();
 		requestParam.put("keyword", searchInput.getText().toString());
 		requestParam.put("city_code", cityCode);
 		ApiClient apiClient = new ApiClient(context);
 		apiClient.postUrl(requestParam, "https://www.service.example/API/index.php?r=company/search", new ResultCallback<String>(){
 			@Override
 			public void onFailure(String code, final String message){
 				CompanySearchActivity.this.runOnUiThread(new Runnable(){
 					@Override
 					public void run(){
 						ToastUtil.show(context, message);
 						refreshView.onRefreshComplete();
 					}
 				});
 			}
 			@Override
 			public void onSuccess(final String response){
 				CompanySearchActivity.this.runOnUiThread(new Runnable(){
 					@Override
 					public void run(){
 						try{
 							JSONObject json = new JSONObject(response);
 							int rspStatus = json.getInt("return_code");
 							// Only a return_code of 1000 counts as success; any other code shows
 							// the server's return_info as a toast.
 							if (rspStatus == 1000){
 								JSONObject data = new JSONObject(json.getString("data"));
 								List<CpCompany> temp=JsonUtils.parseList(data.getString("company_list"), new CpCompany());
 								// Only a non-empty result replaces the list. An empty result
 								// leaves the previous entries in companies but hides the list and
 								// shows the empty view.
 								if (temp.size()>0)
 								{
 									companies.clear();
 									companies.addAll(temp);
 									adapter.notifyDataSetChanged();
 									emptyView.setVisibility(View.GONE);
 									resultList.setVisibility(View.VISIBLE);
 								}
 								else
 								{
 									emptyView.setVisibility(View.VISIBLE);
 									resultList.setVisibility(View.GONE);
 									emptyView.showEmpty(R.drawable.icon_empty_list, "暂时还未录入含此关键词的公司");
 								}
 								onResultsLoaded();
 							}
 							else{
 								ToastUtil.show(context, json.getString("return_info"));
 							}
 						}
 						catch (Exception ex){
 							
 						}
 						// Reached after a successful parse or after a caught parse error, so the
 						// pull indicator is released in both cases.
 						refreshView.onRefreshComplete();
 					}
 				});
 			}
 		});
     }
     /**
      * Called only after a response with code 1000, whether or not it contained companies.
      */
     private void onResultsLoaded()
     {
 		
     }
 	private void initViews(){
 		context = this;
 		AppSettings.init(context);
 		
 		// When the extra is missing this defaults to false, so taps open the detail screen.
 		isCircle=getIntent().getBooleanExtra("is_circle",false);
 		cityCode=getIntent().getStringExtra("city_code");
 		
 		searchInput=(EditText)findViewById(R.id.et_search);
 		searchButton=(TextView)findViewById(R.id.tv_search);
 		emptyView=(PageEmptyView)findViewById(R.id.pg_view);
 		refreshView=(PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
 		resultList=(ExpandableHeightListView)findViewById(R.id.list_view);
 		resultList.setExpanded(true);
 		
 		searchButton.setOnClickListener(this);
 		
 		// 刷新监听事件
 		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
 		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
 			@Override
 			public void onRefresh(PullToRefreshBase<ScrollView> refreshView){
 				// 清空后重新搜索
 				companies.clear();
 				// Notifying straight after the clear keeps the adapter's count in step with the
 				// empty list while the request is pending; if the keyword is empty the list simply
 				// stays cleared.
 				adapter.notifyDataSetChanged();
 				search();
 			}
 		});
 		// The adapter is created after the refresh listener is registered, but that listener runs
 		// only when the user pulls, so adapter is set by then.
 		adapter=new CompanyAdapter(context,companies);
 		resultList.setAdapter(adapter);
 		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes companies directly. In circle mode the cid goes back as
				// circle_id with RESULT_OK and the screen closes; otherwise the cid is passed as
				// company_id.
				if (isCircle){
					Intent resultIntent=new Intent();
					resultIntent.putExtra("circle_id", companies.get(position).getCid());
					setResult(RESULT_OK, resultIntent);
					finish();
				}
				else{
					startActivity(new Intent(context,CompanyDetailActivity.class).putExtra("company_id",companies.get(position).getCid()));
				}
			}
 		});
 		
 		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
      	  @Override  
      	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event){  
      	    // Returning true consumes the search action; any other IME action returns false and
      	    // keeps its default handling.
      	    if (actionId == EditorInfo.IME_ACTION_SEARCH){ 
      	    	search();
      	    	return true;
      	    }  
      	    return false;  
      	  }  
      	});
 		searchInput.requestFocus();
 	}

	@Override
	public void onClick(View v) {
		// Only the search button is registered with this listener.
		switch (v.getId()) {
		case R.id.tv_search:
			search();
			break;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_search);
        // initViews must follow setContentView because every findViewById in it needs the inflated
        // layout.
        initViews();
    }
 	@Override
 	public void onResume()
 	{
 		super.onResume();
 	}  
 	
}
