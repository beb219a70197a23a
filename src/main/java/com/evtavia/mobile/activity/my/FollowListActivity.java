/*
 * Shows a paged list of users related to a given user, either those followed or the followers
 * depending on the relation extra, and opens a profile on tap. initViews reads the extras, wires
 * the list and pull handlers, and starts the first loadFollows. Later pages are requested with the
 * rid of the last loaded row as a cursor. Pull-up appends the next page, while pull-down resets
 * the cursor and the list before loading from the start, so follows, lastRid and the adapter
 * change together.
 */
package com.evtavia.mobile.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.FollowUserAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.FollowUser;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FollowListActivity extends MainActivity2 {


    public Context context;

    // 是fan列表，还是follow列表
    // 1 是关注的列表
    // 2 是粉丝列表
    public int relation = 1;
    /**
     * Id of the user whose list is shown, sent as p_uid; it defaults to 0 when the extra is
     * absent.
     */
    public int pUid;
    /**
     * Paging cursor sent as last_id. It is 0 for the first page; after each non-empty page it
     * holds the rid of the final row in follows.
     */
    public int lastRid;

    // 数据
    public List<FollowUser> follows = new ArrayList<>();

    // 界面显示
    public TextView titleView;


    // refresh & loadmore
    public PullToRefreshScrollView scrollView;
    /**
     * setExpanded(true) is called on this list before use, and the pull gestures come from the
     * enclosing scroll view, not from the list itself.
     */
    public ExpandableHeightListView followListView;
    public FollowUserAdapter followAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initViews() {
        context = this;
        // 显示
        titleView = (TextView) findViewById(R.id.page_title);

        relation = getIntent().getIntExtra("relation", 1);
        pUid = getIntent().getIntExtra("p_uid", 0);
        String titleName = getIntent().getStringExtra("title_name");
        titleView.setText(titleName);

        followListView = (ExpandableHeightListView) findViewById(R.id.listview);
        followListView.setExpanded(true);

        followAdapter = new FollowUserAdapter(this, follows);
        followListView.setAdapter(followAdapter);
        // position indexes follows directly; no offset is applied here.
        followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到用户详情页面
                Navigator.openProfile(context, follows.get(position).getF_user_info().getUid());
            }
        });

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // BOTH enables both gestures: pull-up fetches the next page and pull-down does a full
        // reload.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadFollows();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 清空后从头重新加载
                lastRid = 0;
                // Clearing the list and notifying before the request removes the old rows at once,
                // so the new first page is not appended after them.
                follows.clear();
                followAdapter.notifyDataSetChanged();
                loadFollows();

            }
        });

        // First load, with lastRid still 0.
        loadFollows();
    }

    private void loadFollows() {

        String url = "";

        if (relation == 1) {
            url = "https://www.jobapp.example/API/index.php?r=userRelation/followList";
        } else if (relation == 2) {
            url = "https://www.jobapp.example/API/index.php?r=userRelation/fanList";
        }

        // params
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", lastRid + "");

        params.put("p_uid", pUid + "");
        // Both callbacks move to the UI thread before touching views or the list, and both
        // complete the pull header.
        new ApiClient(this).postUrl(params, url,
                new ResultCallback<String>() {
                    @Override
                    public void onFailure(final String code, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);

                                scrollView.onRefreshComplete();
                            }
                        });

                    }

                    @Override
                    public void onSuccess(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject;

                                try {
                                    jsonObject = new JSONObject(response);
                                    // Success is return_code 1000. The data field is a JSON string
                                    // that is parsed again to reach user_list.
                                    if (jsonObject.getInt("return_code") == 1000) {
                                        String dataStr = jsonObject.getString("data");
                                        JSONObject dataJson = new JSONObject(dataStr);
                                        String followsListStr = dataJson.getString("user_list");

                                        List<FollowUser> fetchFollowList = JsonUtils.parseList(followsListStr, new FollowUser());

                                        // New rows are appended, then the cursor moves to the last
                                        // row's rid: if the page ends with rid 57, the next
                                        // pull-up sends last_id=57. An empty page leaves lastRid
                                        // unchanged and shows the no-more-data toast, so repeated
                                        // pull-ups ask again with the same cursor.
                                        if (fetchFollowList.size() > 0) {
                                            follows.addAll(fetchFollowList);
                                            followAdapter.notifyDataSetChanged();

                                            lastRid = follows.get(follows.size() - 1).getRid();
                                        } else {
                                            // 已加载完所有数据
                                            ToastUtil.showToastRes(context, R.string.no_more_data);

                                        }

                                    } else {
                                        ToastUtil.showToast(context, jsonObject.getString("return_info"));

                                    }
                                } catch (Exception e) {

                                }
                                // Reached after success, a server error code or a caught parse
                                // exception.
                                scrollView.onRefreshComplete();
                            }
                        });
                    }
                });

    }

    @Override
    public void back(View view) {
        finish();
    }


}
