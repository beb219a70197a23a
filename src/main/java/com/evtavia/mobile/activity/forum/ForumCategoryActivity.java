/*
 * Shows the posts of one forum category, chosen by the launching intent, in a pull-to-refresh
 * scroll view that pages in both directions. onCreate builds the views and then fetches the first
 * page. Pulling down restarts from the beginning, and pulling up appends the next page. Paging
 * works through lastUpdatedTime: each successful non-empty response sets it from its last post,
 * and the next request sends it back. The posts list is shared with the adapter, so each change to
 * it is followed by notifyDataSetChanged, and like changes reported by the adapter are written
 * back into it.
 */
package com.evtavia.mobile.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumCategoryActivity extends MainActivity2 implements View.OnClickListener{
    public Context context;
    public PullToRefreshScrollView refreshScrollView;
    public TextView pageTitle;
    public RelativeLayout headerWrap;
    public UserInfo userInfo;

    public ExpandableHeightListView postListView;
    public ForumPostAdapter postAdapter;
    public List<ForumPost> posts=new ArrayList<>();
    /**
     * cateId comes from the "cate_id" extra and defaults to 0 when that extra is absent.
     * lastUpdatedTime is the paging cursor, where 0 means the first page.
     */
    public int cateId,lastUpdatedTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_category);
        initViews();
        // This must follow initViews, because loadPosts uses postAdapter and refreshScrollView,
        // which stay null until initViews has run.
        loadPosts(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        context = this;
        AppSettings.init(this);
        userInfo = YMApplication.getInstance().getUserInfo();
        cateId=getIntent().getIntExtra("cate_id",0);

        pageTitle = (TextView) findViewById(R.id.tv_page_title);
        pageTitle.setText(getIntent().getStringExtra("cate_name"));

        headerWrap=(RelativeLayout)findViewById(R.id.header_wrap);


        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // BOTH lets the view start a refresh from either end, so both callbacks of the listener
        // below can fire.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // a: load the next page, b: reload from the start
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(true);
            }
        });
        postListView=(ExpandableHeightListView)findViewById(R.id.listview);
        postListView.setExpanded(true);
        // The adapter reports a like change as the row position, the new is_like and the new
        // like_num. The matching post is updated in place so the change survives the next redraw.
        postAdapter=new ForumPostAdapter(context,posts,false,new IntTripleCallback() {
            @Override
            public void onValues(int position, int is_like,int like_num) {
                posts.get(position).setIs_like(is_like);
                posts.get(position).setLike_num(like_num);
                postAdapter.notifyDataSetChanged();
            }
        });
        postListView.setAdapter(postAdapter);
        postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the index into posts, and that post's pid is passed
                // on as the "pid" extra.
                startActivity(new Intent(context,ForumPostInfoActivity.class).putExtra("pid", posts.get(position).getPid()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }


    /**
     * With isNew, the cursor and list are reset before the request is sent, and the adapter is
     * notified of the reset; it is notified again when a successful response adds posts.
     */
    private void loadPosts(boolean isNew){
        if(isNew){
            // Setting the cursor back to 0 makes the request ask for the first page again. For
            // example, a pull-down after several pull-ups drops the last timestamp and sends
            // last_updated_time=0.
            lastUpdatedTime=0;
            posts.clear();
            postAdapter.notifyDataSetChanged();
        }
        HashMap<String,String> paramsMap=new HashMap<>();
        ApiService apiService=new ApiClient(this);
        // Both numbers are sent as strings by appending them to an empty string, so cateId 5 is
        // sent as "5".
        paramsMap.put("last_updated_time",lastUpdatedTime+"");
        paramsMap.put("cate_id",cateId+"");

        apiService.postUrl(paramsMap, "https://www.forum-app.example/API/index.php?r=forum/category", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String errorMsg) {
                // Both callbacks post their work through runOnUiThread because they touch views
                // and show toasts. onRefreshComplete runs on failure as well, so the pull
                // indicator stops either way.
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
                            // 1000 is treated as success. Any other code shows the server's
                            // return_info text, and the list is left unchanged.
                            if(json.getInt("return_code")==1000){
                                // getString returns the "data" value as text, which is then parsed
                                // into its own JSONObject before post_list is read from it.
                                JSONObject data=new JSONObject(json.getString("data"));
                                List<ForumPost> newPosts= JsonUtils.parseList(data.getString("post_list"),new ForumPost());
                                if(newPosts.size()>0){
                                    posts.addAll(newPosts);
                                    // The cursor becomes the updated_time of the last post in this
                                    // page. For example, a page ending with a post updated at 1500
                                    // makes the next pull-up send last_updated_time=1500.
                                    lastUpdatedTime=newPosts.get(newPosts.size()-1).getUpdated_time();
                                    postAdapter.notifyDataSetChanged();
                                }else {
                                    ToastUtil.showMessageRes(context,R.string.no_more_data);
                                }
                            }else{
                                ToastUtil.showMessage(context,json.getString("return_info"));
                            }
                        }catch (Exception e){
                        }
                        // This runs after success, after a non-1000 code and after a parsing
                        // exception, so the refresh indicator always stops.
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

}
