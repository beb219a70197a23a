/*
 * Lists training categories fetched from the server in a full-height list inside a pull-to-refresh
 * scroll view. initViews wires the views, refresh listener and adapter. loadCategories then posts
 * an empty request and appends each non-empty result to categoryList, which the adapter shares.
 * Pull-down clears that list before reloading so results are not duplicated, and both the success
 * and failure callbacks stop the refresh indicator.
 */
package com.evtavia.mobile.activity.training;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.TrainingCategoryAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.TrainingCategory;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TrainingIndexActivity extends MainActivity2 {
    public Context context;

    public ExpandableHeightListView listView;
    public PullToRefreshScrollView scrollWrap;

    /**
     * Shared by reference with categoryAdapter; it is changed in place and the adapter is notified
     * after each change.
     */
    public List<TrainingCategory> categoryList = new ArrayList<>();
    public TrainingCategoryAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_index);

        initViews();
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Appends rather than replaces, so a caller that wants fresh data must clear categoryList
     * first, as the pull-down handler does.
     */
    private void loadCategories() {
        HashMap<String, String> parameters = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        String action = "https://www.app-server.example/API/index.php?r=training/category";
        apiClient.postUrl(parameters, action, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject res = new JSONObject(response);

                            int status = res.getInt("return_code");
                            if (status == 1000) {
                                JSONObject data = new JSONObject(res.getString("data"));
                                List<TrainingCategory> trainings = JsonUtils.parseList(data.getString("training_list"), new TrainingCategory());
                                // With no new categories, an empty list hides the list view, while
                                // a non-empty one keeps its rows and reports that there is no more
                                // data; a pull-down that clears and then gets zero results hides
                                // the list.
                                if (trainings.size() > 0) {
                                    categoryList.addAll(trainings);
                                    categoryAdapter.notifyDataSetChanged();
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    if (categoryList.size() == 0) {
                                        listView.setVisibility(View.GONE);
                                    } else {
                                        ToastUtil.showToast(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                String msg = res.getString("return_info");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            // Any JSON error, including a missing key, shows a parse-failure toast
                            // and then still stops the refresh.
                            ToastUtil.showToast(context, "数据解析失败");
                        }

                        // Reached after every branch of the success callback, so the indicator
                        // stops even when parsing fails.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String statusCode, final String msg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(context, msg);
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        context = this;

        scrollWrap = findViewById(R.id.scroll_wrap);
        listView = findViewById(R.id.list_view);
        listView.setExpanded(true);
        scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // OnRefreshListener2 handles the two pull directions separately; with PULL_FROM_START set
        // above, only the pull-down gesture is enabled.
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Appends whatever the server returns without clearing first.
                loadCategories();
            }

            // 清空后重新加载
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and redrawing before the request prevents duplicates: with 5 categories
                // shown and the same 5 returned, the list stays at 5 instead of 10.
                categoryList.clear();
                categoryAdapter.notifyDataSetChanged();
                loadCategories();
            }
        });

        // The adapter is created before onCreate calls loadCategories, so the first response finds
        // it in place.
        categoryAdapter = new TrainingCategoryAdapter(context, categoryList);
        listView.setAdapter(categoryAdapter);
    }
}
