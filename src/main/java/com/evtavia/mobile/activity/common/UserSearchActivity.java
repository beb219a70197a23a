/*
 * Searches users by keyword and lists them, and tapping a row opens that user's profile.
 * performSearch is started by the search button or by the keyboard's search action. It posts the
 * keyword through ApiClient and handles the reply on the UI thread. The users list is handed to
 * FollowUserAdapter2 at setup and is refilled in place on each successful reply before the adapter
 * is notified. The pull-to-refresh wrapper allows pulling from the top only, and a pull just ends
 * the refresh without searching again.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.FollowUserAdapter2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserSearchActivity extends MainActivity2 {

    public Context context;
    public EditText searchInput;
    public ImageView searchButton;
    public ExpandableHeightListView resultList;
    public FollowUserAdapter2 userAdapter;
    public PullToRefreshScrollView refreshLayout;

    public List<UserInfo> users = new ArrayList();

    /**
     * A keyword that StringUtils.isEmpty rejects shows a toast, and no request is sent.
     */
    private void performSearch() {
        String keyword = searchInput.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtil.showToast(context, "");
            return;
        }
        HashMap<String, String> params = new HashMap();
        params.put("keyword", keyword);
        ApiClient client = new ApiClient(this);
        client.postUrl(params, "https://www.shop.example/API/index.php?r=userInfo/search", new ResultCallback<String>() {
            @Override
            public void onFailure(String returnCode, final String returnInfo) {
                // Toast and refresh-state changes are posted to the UI thread rather than made
                // from the callback directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, returnInfo);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A success needs return_code 1000. The data field is itself a JSON
                            // string holding user_list, so it is parsed a second time. An empty
                            // list clears the old results and shows the no-more-data message. Any
                            // other code shows return_info, and any exception during parsing shows
                            // a generic failure toast.
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("return_code") == 1000) {
                                JSONObject json = new JSONObject(result.getString("data"));
                                String data = json.getString("user_list");
                                List<UserInfo> list = JsonUtils.parseList(data, new UserInfo());
                                if (list.size() > 0) {
                                    users.clear();
                                    users.addAll(list);
                                    userAdapter.notifyDataSetChanged();
                                } else {
                                    users.clear();
                                    userAdapter.notifyDataSetChanged();
                                    ToastUtil.showToastRes(context, R.string.no_more_data);
                                }
                            } else {
                                ToastUtil.showToast(context, result.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "数据解析失败");
                        }
                        // Reached on every path through the reply, including parse failures, so
                        // the pull indicator is always reset.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

        });
    }

    @Override
    public void back(View view) {
        finish();
    }

    private void initViews() {
        context = this;
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        resultList = findViewById(R.id.listview);
        resultList.setExpanded(true);
        userAdapter = new FollowUserAdapter2(this, users);
        resultList.setAdapter(userAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Navigator.openProfile(context, users.get(position).getUid());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        performSearch();
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
        refreshLayout = findViewById(R.id.scroll_wrap);
        // Only pull-down is enabled in this mode, so the pull-up callback has no work to do.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Ends the pull at once; results change only through a new search.
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
