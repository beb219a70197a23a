/*
 * Shows a scrolling list of job entries fetched from the server in batches, with a total count
 * above it. The list in jobs backs the adapter directly, and lastUpdatedTime is the paging cursor
 * sent with each list request. Pulling up fetches the batch after the cursor, and pulling down
 * empties the list and starts again from 0. Both network callbacks hop onto the UI thread through
 * the host activity, and each ends by stopping the pull-to-refresh indicator.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.CircleJoberAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.ui.dialog.OptionDialog;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.jober.JoberDetailActivity;
import com.evtavia.mobile.activity.jober.JoberSearchActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.bean.JoberJob;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 内推模块
 */
public class InternalRecommendFragment extends Fragment implements View.OnClickListener {
	public Context context;

	/**
	 * The adapter is built on this same list object, so any change here needs
	 * notifyDataSetChanged, and the item click handler indexes it by list position.
	 */
	public List<JoberJob> jobs = new ArrayList<JoberJob>();

	/**
	 * Paging cursor sent as last_updated_time: 0 means start from the beginning, and after each
	 * non-empty batch it takes the updated_time of that batch's last job. For example, if a batch
	 * ends with a job whose updated_time is 1500, the next pull-up sends "1500".
	 */
	public int lastUpdatedTime = 0;

	public PullToRefreshScrollView refreshLayout;
	public ExpandableHeightListView listView;
	public TextView countText;
	public CircleJoberAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_neitui, container, false);

		initViews(rootView);

		// Both requests start as soon as the view is built, before any pull gesture, so the first
		// screen shows data and a count.
		loadJobList();
		loadJobCount();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
	    	// setStatusBar is otherwise called only once, in initViews, so showing this fragment
	    	// again re-applies the white bar here.
	    	ToastUtil.setStatusBar(this, "#FFFFFF", true);
		}
	}

	private void initViews(View rootView) {
		// Callbacks later cast this to Activity for runOnUiThread, so it must be set before
		// loadJobList and loadJobCount run, which onCreateView ensures by calling initViews first.
		context = getActivity();
		AppSettings.init(context);
		
		rootView.findViewById(R.id.rl_search).setOnClickListener(this);
		refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) rootView.findViewById(R.id.list_view);
		countText = (TextView) rootView.findViewById(R.id.tv_count);

		listView.setExpanded(true);

		rootView.findViewById(R.id.btn_auth).setOnClickListener(this);
		rootView.findViewById(R.id.iv_search).setOnClickListener(this);

		// onPullUpToRefresh only fetches the batch after the current cursor. onPullDownToRefresh clears the list,
		// resets the cursor to 0, and reloads both list and count.
		refreshLayout.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ScrollView> refreshView) {
				loadJobList();
			}

			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ScrollView> refreshView) {
				jobs.clear();
				// Notifying right after the clear keeps the adapter from drawing rows that are no
				// longer in the list while the reload is pending.
				adapter.notifyDataSetChanged();
				lastUpdatedTime = 0;
				loadJobList();
				loadJobCount();
			}
		});

		adapter = new CircleJoberAdapter(context, jobs);
		adapter.enableCircleName();
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight into jobs because the adapter is backed by that same
				// list.
				startActivity(new Intent(context, JoberDetailActivity.class).putExtra("jober_uid",
						jobs.get(position).getJober_uid()));
			}
		});
		rootView.findViewById(R.id.iv_my).setOnClickListener(this);
		
		ToastUtil.setStatusBar(this, "#FFFFFF", true);
	}

	/**
	 * 加载职位列表
	 */
	private void loadJobList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The int cursor is turned into a string by concatenation, since the params map holds only
		// strings.
		params.put("last_updated_time", "" + lastUpdatedTime);

		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/square", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("return_code");
							// 1000 is treated as success; any other code shows the server's
							// return_info text instead.
							if (code == 1000) {
								JSONObject data = new JSONObject(obj.getString("data"));
								List<JoberJob> newJobs = JsonUtils.parseList(data.getString("job_list"), new JoberJob());
								// An empty batch leaves the cursor where it was, so another
								// pull-up repeats the same request.
								if (newJobs.size() > 0) {
									jobs.addAll(newJobs);
									// Only the last job's updated_time is kept, so the server's
									// ordering within the batch decides where the next batch
									// begins.
									lastUpdatedTime = newJobs.get(newJobs.size() - 1).getUpdated_time();
								}
								else {
									ToastUtil.showToast(context, R.string.no_more_data);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showToast(context, obj.getString("return_info"));
							}
						} catch (Exception e) {
						}
						// This sits after the catch, so a malformed reply that throws partway
						// still clears the refresh indicator.
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onFailure(String errorCode, final String message) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The search bar and the search icon both open the same search screen.
		switch (v.getId()) {
		case R.id.rl_search:
		case R.id.iv_search:
			startActivity(new Intent(context, JoberSearchActivity.class));
			break;
		case R.id.btn_auth:
			OptionDialog.showDescriptionDialog(context, "我要内推",
					"请进入【厂圈->顶部菜单->在职】页面点击【我的内推】进行认证和岗位管理").show();
			break;
		case R.id.iv_my:
			startActivity(new Intent(context, MyActivity.class));
			break;
		}
	}

	/**
	 * 加载职位总数
	 */
	private void loadJobCount() {
		// Sends no parameters; the result is shown as a plain integer. Like loadJobList, every
		// outcome ends with refreshLayout.onRefreshComplete(), so both requests started together each call it
		// once.
		HashMap<String, String> params = new HashMap<String, String>();

		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/home", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("return_code");
							if (code == 1000) {
								JSONObject data = new JSONObject(obj.getString("data"));
								// The count is concatenated to a string because
								// TextView.setText(int) would read the number as a string resource
								// id.
								countText.setText("" + data.getInt("count"));
							} else {
								ToastUtil.showToast(context, obj.getString("return_info"));
							}
						} catch (Exception e) {
						}
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onFailure(String errorCode, final String message) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
}
