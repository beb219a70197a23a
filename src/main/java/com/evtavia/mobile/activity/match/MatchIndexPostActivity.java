/*
 * Shows forum posts as a pull-to-refresh list that pages by the updated time of the last post
 * received. loadPosts either clears the posts and starts from time 0 or appends after
 * lastUpdatedTime. The adapter shares the posts list, so each change is followed by
 * notifyDataSetChanged. Opening a post uses startActivityForResult, and a RESULT_OK return reloads
 * the whole list. Like changes reported by the adapter are written back into the matching post in
 * place.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchIndexPostActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Request code for ForumPostInfoActivity; onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE_POST_INFO = 1001;

    public Context context;
    public UserInfo userInfo;
    public RelativeLayout headerWrap;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;

    public ForumPostAdapter adapter;
    public List<ForumPost> posts = new ArrayList<>();

    /**
     * Paging cursor, sent as last_updated_time: 0 after a reset, otherwise the updated_time of the
     * last post received.
     */
    public int lastUpdatedTime;

    /**
     * Static entry point that forwards to loadPosts on the given instance, which must be non-null.
     */
    public static void requestPosts(MatchIndexPostActivity activity, boolean reset) {
        activity.loadPosts(reset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_index_post);
        // initViews creates the adapter that loadPosts notifies, so it must run first.
        initViews();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, or RESULT_OK for another request, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_POST_INFO:
                    loadPosts(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);
        userInfo = YMApplication.getInstance().getUserInfo();
        headerWrap = (RelativeLayout) findViewById(R.id.header_wrap);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // onPullUpToRefresh() appends and onPullDownToRefresh() resets; neither one is gated by a profile check.
                loadPosts(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(true);
            }
        });

        listView = (ExpandableHeightListView) findViewById(R.id.listview);
        listView.setExpanded(true);
        // posts is shared with the adapter, so loadPosts and the like callback both change it in
        // place.
        adapter = new ForumPostAdapter(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int pos, int is_like, int like_num) {
                // pos indexes posts directly; storing the values on the post keeps the new like
                // state across redraws without a reload.
                posts.get(pos).setIs_like(is_like);
                posts.get(pos).setLike_num(like_num);
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The post's pid travels as the pid extra; a RESULT_OK return triggers a full
                // reload through onActivityResult.
                startActivityForResult(new Intent(context, ForumPostInfoActivity.class).putExtra("pid", posts.get(position).getPid()), REQUEST_CODE_POST_INFO);
            }
        });
    }

    private void loadPosts(boolean reset) {
        // reset list
        if (reset) {
            // A reset clears the cursor and the list first, so the view is emptied before the
            // reply arrives.
            lastUpdatedTime = 0;
            posts.clear();
            adapter.notifyDataSetChanged();
        }

        HashMap<String, String> params = new HashMap<>();

        ApiService api = new ApiClient(MatchIndexPostActivity.this);
        // Only the cursor is sent, so a reset sends last_updated_time=0.
        params.put("last_updated_time", "" + lastUpdatedTime);

        api.postUrl(params, "https://www.app.example/API/index.php?r=match/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            // Only return_code 1000 is applied; other codes show return_info, and
                            // parse errors are swallowed.
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<ForumPost> list = JsonUtils.parseList(data.getString("post_list"), new ForumPost());

                                if (list.size() > 0) {
                                    posts.addAll(list);
                                    // For example, a page whose last post has updated_time 1700
                                    // makes the next append send last_updated_time=1700.
                                    lastUpdatedTime = list.get(list.size() - 1).getUpdated_time();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Shown for any empty page, including a reset that returns no
                                    // posts.
                                    ToastUtil.showResMessage(context, R.string.no_more_data);
                                }
                            } else {
                                ToastUtil.showMessage(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // onRefreshComplete() runs after every success response, whether or not parsing succeeded.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the client's failure message and closes the indicator; posts and
                        // the cursor keep their current values.
                        ToastUtil.showMessage(context, msg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }
}
