/*
 * Shows who liked either one post or one user's posts, in a pull-to-refresh list with an
 * empty-state view for when there are none. The mode is fixed once from the intent: a positive
 * "pid" extra queries by post, and otherwise "p_uid" is sent. The same test decides what a tap
 * does. In post mode a row opens the liker's profile, and otherwise it opens the liked post.
 * Paging uses lastId, which is reset to 0 on a fresh load and set to the lid of the last like
 * after each non-empty page.
 */
package com.evtavia.mobile.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.activity.MainActivity2;
import app.adapter.ForumLikeAdapter2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumLike;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumLikeActivity extends MainActivity2 {
    public Context context;

    public PullToRefreshListView refreshListView;
    public PageEmptyView emptyView;
    public ForumLikeAdapter2 likeAdapter;
    public List<ForumLike> likes=new ArrayList<>();

    /**
     * postId and postUid default to 0 when their extras are missing. postId>0 is the only test
     * used to pick post mode.
     */
    public int postId,postUid,lastId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_like);
        initViews();
        loadLikes(true);

    }

    private void initViews() {
        context = this;
        postId=getIntent().getIntExtra("pid",0);
        postUid=getIntent().getIntExtra("p_uid",0);

        emptyView = (PageEmptyView) findViewById(R.id.pg_view);

        refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        likeAdapter=new ForumLikeAdapter2(context,likes);
        // The adapter is attached before the first load so that later notifyDataSetChanged calls
        // have a target.
        refreshListView.setAdapter(likeAdapter);

        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // a: load the next page, b: reload from the start
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLikes(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before reloading, the pull-down stamps the loading layout's last-updated label
                // with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                loadLikes(true);
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(postId>0) {
                    // The click position is one ahead of the index in likes, so the first like row
                    // arrives as position 1 and reads likes.get(0).
                    Navigator.openProfile(context, likes.get(position - 1).getUid());
                }else{
                    startActivity(new Intent(context,ForumPostInfoActivity.class).putExtra("pid", likes.get(position-1).getPid()));
                }
            }
        });
    }


    private void loadLikes(boolean isNew){
        if(isNew){
            // A fresh load empties the shown rows and resets the cursor before the request is
            // built, so last_id is sent as 0.
            likes.clear();
            likeAdapter.notifyDataSetChanged();
            lastId=0;
        }

        HashMap<String,String> paramsMap=new HashMap<>();
        // Only one of pid and p_uid is sent, matching the mode that initViews chose.
        if(postId>0) {
            paramsMap.put("pid", postId + "");
        }else{
            paramsMap.put("p_uid", postUid + "");
        }
        paramsMap.put("last_id",lastId+"");
        ApiService apiService = new ApiClient(this);
        apiService.postUrl(paramsMap, "https://www.forum-app.example/API/index.php?r=forumPost/likeList", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMessage(context, errorMsg);
                        refreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<ForumLike>tmpLikes= JsonUtils.parseList(data.getString("like_list"), new ForumLike());
                                // A null result and an empty list are both treated as "nothing
                                // new".
                                if (tmpLikes != null && tmpLikes.size() != 0) {
                                    likes.addAll(tmpLikes);
                                    likeAdapter.notifyDataSetChanged();
                                    // The cursor is the lid of the last like held. For example, a
                                    // page ending at lid 37 makes the next pull-up send
                                    // last_id=37.
                                    lastId=likes.get(likes.size()-1).getLid();
                                }else if(likes.size()==0){
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂时没有人点赞");
                                    refreshListView.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil.showMessage(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                            // Any exception from parsing shows a fixed failure toast instead of
                            // the server's message.
                            ToastUtil.showMessage(context, "数据解析失败");
                        }
                        // This is reached after success, a non-1000 code and any parsing
                        // exception.
                        refreshListView.onRefreshComplete();
                    }
                });
            }
        });
    }
}
