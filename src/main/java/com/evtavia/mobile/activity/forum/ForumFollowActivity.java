/*
 * Lists posts from the follow feed in a pull-to-refresh scroll view and pages by post id.
 * initViews wires up the views and then issues the first load, so onCreate needs no separate call.
 * lastId is the cursor: 0 asks for the first page, and after each non-empty response it becomes
 * the pid of the last post in posts. Pulling down clears the list, resets lastId and reloads,
 * while pulling up sends the current lastId to append the next page.
 */
package com.evtavia.mobile.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumFollowActivity extends MainActivity2 implements View.OnClickListener{
    public Context context;
    public PullToRefreshScrollView refreshScrollView;

    public ExpandableHeightListView postListView;
    public ForumPostAdapter postAdapter;
    public List<ForumPost> posts=new ArrayList<>();
    /**
     * It starts at 0 so that the first request fetches from the beginning.
     */
    public int  lastId=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_follow);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        context = this;

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // a: load the next page, b: reload from the start
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the request empties the visible list at once.
                // lastId must be reset before loadPosts reads it, or the reload would carry on
                // from the old cursor.
                posts.clear();
                postAdapter.notifyDataSetChanged();
                lastId=0;
                loadPosts();
            }
        });
        postListView=(ExpandableHeightListView)findViewById(R.id.lv_post);
        postListView.setExpanded(true);
        postAdapter=new ForumPostAdapter(context,posts,true,new IntTripleCallback() {
            @Override
            public void onValues(int position, int is_like,int like_num) {
                // The adapter reports a like change by row position, and the change is stored on
                // that post so that redraws keep it.
                posts.get(position).setIs_like(is_like);
                posts.get(position).setLike_num(like_num);
                postAdapter.notifyDataSetChanged();
            }
        });
        postListView.setAdapter(postAdapter);
        postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes posts directly, and the post's pid is passed as the "pid"
                // extra.
                startActivity(new Intent(context,ForumPostInfoActivity.class).putExtra("pid", posts.get(position).getPid()));
            }
        });
        // This is called last, after postAdapter exists, because the success path of loadPosts
        // notifies it.
        loadPosts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private void loadPosts(){
        HashMap<String,String> paramsMap=new HashMap<>();
        ApiService apiService=new ApiClient(context);
        // Only the cursor is sent, as a string; the first load sends last_id=0.
        paramsMap.put("last_id",lastId+"");

        apiService.postUrl(paramsMap, "https://www.forum-app.example/API/index.php?r=forum/follow", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String errorMsg) {
                // The error message is shown on the UI thread, and the pull indicator is stopped
                // so it does not keep spinning after a failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMessage(context,errorMsg);
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json=new JSONObject(result);
                            if(json.getInt("return_code")==1000){
                                JSONObject data=new JSONObject(json.getString("data"));
                                List<ForumPost> newPosts= JsonUtils.parseList(data.getString("post_list"),new ForumPost());
                                if(newPosts.size()>0){
                                    posts.addAll(newPosts);
                                    // The cursor is taken from the last element of the whole list,
                                    // which after addAll is the last new post. For example, a page
                                    // ending with pid 812 makes the next pull-up send last_id=812.
                                    lastId=posts.get(posts.size()-1).getPid();
                                }else {
                                    ToastUtil.showMessageRes(context,R.string.no_more_data);
                                }
                                // This runs for both the non-empty and the empty case under code
                                // 1000. As a result, a pull-down that returns nothing still
                                // redraws the list it just cleared.
                                postAdapter.notifyDataSetChanged();
                            }else{
                                ToastUtil.showMessage(context,json.getString("return_info"));
                            }
                        }catch (Exception e){
                        }
                        // This is reached after every success-path outcome, including a parsing
                        // exception, so the indicator always stops.
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }
        });
    }
}
