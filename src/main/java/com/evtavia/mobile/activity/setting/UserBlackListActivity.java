/*
 * Shows the user's blacklist as a pull-to-refresh list paged by a cursor. The first load at
 * creation and any pull-down clear the list and request from cursor 0. A pull-up requests the
 * entries after the last one shown. A response with code 1000 is appended to the list behind the
 * adapter, and the cursor moves to the last entry's bid. If that leaves the list empty, a
 * placeholder replaces it. Tapping an entry opens that blocked user's profile.
 */
package com.evtavia.mobile.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.activity.MainActivity2;
import app.adapter.UserBlackAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.UserBlack;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserBlackListActivity extends MainActivity2 {
    public PullToRefreshListView listView;
    public PageEmptyView emptyView;
    public UserBlackAdapter adapter;
    /**
     * Given to the adapter at creation and afterwards only changed in place, with
     * notifyDataSetChanged after each change. The field is never reassigned away from what the
     * adapter received.
     */
    public List<UserBlack> blackList = new ArrayList<>();
    /**
     * Paging cursor sent as last_id: 0 asks for the first page; any other value is the bid of the
     * last entry shown.
     */
    public int lastId;
    public int pid;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_black);

        initViews();
        loadBlackList(true);
    }

    private void initViews() {
        context = this;
        pid = getIntent().getIntExtra("pid", 0);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new UserBlackAdapter(context, blackList);
        listView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up loading of the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // refresh from the first page
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-down header shows the time of this refresh as an abbreviated date and
                // time.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadBlackList(true);
            }

            // load from the last shown entry
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBlackList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from position so that the first row after the list's leading
                // header maps to index 0 of blackList.
                Navigator.openProfile(context, blackList.get(position - 1).getB_uid());
            }
        });
    }

    /**
     * With refresh true it empties the list, redraws it and resets the cursor before requesting,
     * so the load starts from the top. With false it keeps the entries and asks for those after
     * lastId. Either way last_id is sent as a decimal string.
     */
    private void loadBlackList(boolean refresh) {
        if (refresh) {
            blackList.clear();
            adapter.notifyDataSetChanged();
            lastId = 0;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", "" + lastId);
        new ApiClient(this).postUrl(params, "https://www.app.example/API/index.php?r=userBlack/list",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    if (jsonObj.getInt("return_code") == 1000) {
                                        JSONObject dataObject = new JSONObject(jsonObj.getString("data"));
                                        String items = dataObject.getString("black_list");
                                        List<UserBlack> dataList = JsonUtils.parseList(items, new UserBlack());

                                        // New entries are appended in the order the server returns
                                        // them, page after page.
                                        blackList.addAll(dataList);
                                        adapter.notifyDataSetChanged();


                                        // An empty list (nothing since the refresh) shows the
                                        // placeholder and hides the list.
                                        if (blackList.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                            emptyView.showEmpty(R.drawable.icon_empty_list, "暂时没有黑名单");
                                            listView.setVisibility(View.GONE);
                                        } else {
                                            // The cursor advances to the last entry's bid: after a
                                            // page ending with bid 57, the next pull-up sends
                                            // last_id=57. An empty later page leaves the cursor at
                                            // the same value.
                                            lastId = blackList.get(blackList.size() - 1).getBid();
                                        }
                                    } else {
                                        // Any code other than 1000 shows the server's return_info
                                        // and leaves the list and cursor as they were.
                                        String returnInfo = jsonObj.getString("return_info");
                                        ToastUtil.showToast(context, returnInfo);
                                    }
                                } catch (Exception e) {
                                    // A parse failure shows the placeholder only if nothing has
                                    // loaded yet, so entries already shown stay visible.
                                    if (blackList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "暂时没有黑名单");
                                        listView.setVisibility(View.GONE);
                                    }
                                    ToastUtil.showToast(context, "数据解析失败");
                                }

                                // onRefreshComplete ends the pull indicator on every success path,
                                // including parse failures. The failure callback does the same.
                                listView.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, final String returnInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, returnInfo);
                                listView.onRefreshComplete();
                            }
                        });
                    }
                });
    }
}
