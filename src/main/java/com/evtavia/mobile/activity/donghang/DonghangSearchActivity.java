/*
 * Searches circles of the kind given by the "circle_type" extra by keyword. A search can start
 * from the button, the keyboard search action or a pull-up, and each sends the type and keyword.
 * Each successful reply replaces the whole result list. The page shows either the grid or an
 * empty-state layout, depending on whether anything matched. The results list is shared between
 * the grid adapter and the network callback, which fills it on the UI thread.
 */
package com.evtavia.mobile.activity.donghang;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.BusinessColumnAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpDevelop;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 关键词搜索页面
 */
public class DonghangSearchActivity extends MainActivity2 implements View.OnClickListener {

	public Context context;

	public EditText keywordInput;// 搜索框
	public TextView searchButton;
	public PageEmptyView emptyView;

	public PullToRefreshScrollView refreshLayout;
	public LinearLayout emptyLayout;
	public ExpandGridView resultGrid; // 搜索结果
	public BusinessColumnAdapter resultAdapter;
	public List<CpDevelop> results = new ArrayList<>();
    /**
     * Read from the intent; it picks the input hint and is sent as the "type" parameter.
     */
    public int circleType = 1;

	/**
	 * 初始化
	 */
	private void initViews() {
		context = this;
		AppSettings.init(context);

		circleType = getIntent().getIntExtra("circle_type", 1);
		keywordInput = (EditText) findViewById(R.id.et_search);
		if(circleType == 1  ){
			keywordInput.setHint("搜索想入行的职业名称");
		}else{
			keywordInput.setHint("搜索生意或加盟品牌名称");
		}
		searchButton = (TextView) findViewById(R.id.tv_search);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);

		searchButton.setOnClickListener(this);

		// Only pulling from the end is enabled. It clears the current results and runs the same
		// keyword again instead of loading a further page.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {
				results.clear();
				resultAdapter.notifyDataSetChanged();
				search();
			}
		});

		resultGrid = (ExpandGridView) findViewById(R.id.eg_view);
		resultAdapter = new BusinessColumnAdapter(context, results);
		resultGrid.setAdapter(resultAdapter);
		resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Navigator.openDevelopDetail(context, results.get(position));
			}
		});

		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, so other editor actions keep their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		keywordInput.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_search:
				search();
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donghang_search);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 跳转指定圈子
	 */
	private void openCircle(ZsCircle circle) {
		// Opens the circle by its cid and finishes this page, so Back does not return to the
		// search.
		Navigator.openCircle(context, circle.getCid());
		finish();
	}

	/**
	 * 执行搜索
	 */
	private void search() {

		String keyword = keywordInput.getText().toString();
		// An empty keyword sends no request. The spinner is still stopped so a pull-up on an empty
		// box does not hang. Text that is only spaces is not empty and is sent as typed.
		if (keyword.equals("")) {
			refreshLayout.onRefreshComplete();
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("type", ""+circleType);
		params.put("keyword", keywordInput.getText().toString());
		new ApiClient(context).postUrl(params, "https://api.example/donghang/API/index.php?r=outer/search", new ResultCallback<String>() {
			@Override
			public void onFailure(final String code, final String message) {
				DonghangSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showText(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				DonghangSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {
							JSONObject obj = new JSONObject(response);
							int returnCode = obj.getInt("return_code");
							if (returnCode == 1000) {
								JSONObject dataObj = new JSONObject(obj.getString("data"));
								List<CpDevelop> beans =
										JsonUtils.parseList(dataObj.getString("circle_list"), new CpDevelop());
								// The list is cleared before the size check, so a search with no
								// matches also drops the old results. In that case the grid is
								// hidden rather than refreshed.
								results.clear();
								if(beans.size() > 0){
									results.addAll(beans);
									resultAdapter.notifyDataSetChanged();
									emptyLayout.setVisibility(View.GONE);
									resultGrid.setVisibility(View.VISIBLE);
								}else{
									emptyLayout.setVisibility(View.VISIBLE);
									resultGrid.setVisibility(View.GONE);
									emptyView.showEmpty(R.drawable.icon_empty_list, "暂时无含此关键词的社群");
								}

							} else {
								// A non-1000 code leaves the previous results and the grid/empty
								// visibility as they were.
								ToastUtil.showText(context, obj.getString("return_info"));
							}
						} catch (Exception ex) {

						}

						// Reached after success, a server error code or a swallowed parse
						// exception, so every reply ends the pull-to-refresh.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

}
