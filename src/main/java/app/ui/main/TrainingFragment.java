/*
 * Loads training categories from a server into a list inside a pull-to-refresh scroll view, and
 * swaps in an empty-state view when there are none. onCreateView calls initViews before
 * loadTrainingCategories, so the context, views and trainingAdapter are ready before the response.
 * trainingCategories is the list handed to the adapter; the response callback appends to it on the
 * UI thread and toggles emptyView and trainingList together. The two refresh callbacks differ:
 * pulling down clears first, while the other path appends to what is already shown.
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
import android.widget.ScrollView;

import app.adapter.TrainingCategoryAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.bean.TrainingCategory;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TrainingFragment extends Fragment implements View.OnClickListener {
    public ExpandableHeightListView trainingList;
    public PullToRefreshScrollView refreshLayout;
    public List<TrainingCategory> trainingCategories = new ArrayList<>();
    public Context context;
    public TrainingCategoryAdapter trainingAdapter;
    public PageEmptyView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_training, container, false);

        initViews(view);
        loadTrainingCategories();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        // The hosting activity is the context used by the adapter, API client, toasts and intents,
        // so it is read before the first load.
        context = getActivity();

        AppSettings.init(context);

        // emptyView and trainingList are shown alternately by the load callback; their starting
        // visibility comes from the layout.
        emptyView = view.findViewById(R.id.pg_view);
        refreshLayout = view.findViewById(R.id.scroll_wrap);
        trainingList = view.findViewById(R.id.list_view);

        view.findViewById(R.id.iv_my).setOnClickListener(this);
        trainingList.setExpanded(true);

        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Reloads without clearing, so fetched categories are appended after those already
                // held, and an empty result then gives the no-more-data toast instead of the empty
                // state.
                loadTrainingCategories();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying first means an empty response that follows finds
                // trainingCategories empty and shows the empty state.
                trainingCategories.clear();
                trainingAdapter.notifyDataSetChanged();
                loadTrainingCategories();
            }
        });

        // Assigned after the refresh listener that uses it; that listener only runs once initViews
        // has returned.
        trainingAdapter = new TrainingCategoryAdapter(context, trainingCategories);
        trainingList.setAdapter(trainingAdapter);

        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    private void loadTrainingCategories() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=training/category", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String ret) {
                // A null activity means the fragment is detached; returning skips all view work,
                // including ending the refresh.
                Activity activity = TrainingFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            // With return_code 1000 the sizes pick the outcome: received items are
                            // appended; nothing received with nothing held shows the empty state;
                            // nothing received while items remain shows a toast. For example, 0
                            // returned with 5 held gives the toast, while 0 returned with 0 held
                            // gives the empty view.
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                List<TrainingCategory> temp = JsonUtils.parseList(dataObj.getString("training_list"), new TrainingCategory());
                                if (temp.size() > 0) {
                                    trainingCategories.addAll(temp);
                                    trainingAdapter.notifyDataSetChanged();
                                    // Hiding emptyView and showing the list together undoes any
                                    // earlier empty state.
                                    emptyView.setVisibility(View.GONE);
                                    trainingList.setVisibility(View.VISIBLE);
                                } else if (trainingCategories.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    trainingList.setVisibility(View.GONE);
                                    // Fills the now-visible empty view with icon_empty_list and a
                                    // fixed label.
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂无");
                                } else {
                                    ToastUtil.showToast(context, R.string.no_more_data);
                                }
                            } else {
                                ToastUtil.showToast(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }
                        // Runs after success, an error code, or a dropped parse exception, so the
                        // spinner stops on each of these paths.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {
                Activity activity = TrainingFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // trainingCategories is left as it was, so a failed pull-down leaves the
                        // list cleared.
                        ToastUtil.showToast(context, msg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only iv_my has a destination here; other ids do nothing.
        switch (view.getId()) {
            case R.id.iv_my:
                startActivity(new Intent(context, MyActivity.class));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar setting is reapplied each time the fragment is shown again, since
        // initViews does not rerun.
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }
}
