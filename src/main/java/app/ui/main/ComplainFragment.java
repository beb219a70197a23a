/*
 * Shows a paged feed of complaint forum posts with a total count, plus entries for search,
 * publishing and an assistant dialog. onCreateView binds the views and then starts loadPosts and
 * loadCount together. loadPosts pages with two values kept in step with posts: lastUpdatedTime,
 * taken from the last post received, and the number of posts already loaded. Pull-down clears
 * posts, resets the cursor and reloads both the feed and the count, while pull-up fetches the next
 * page. The adapter reports like changes through a callback that patches posts in place and
 * redraws.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.state.AppState;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;
import app.ui.dialog.AssistantDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.complain.ComplainSearchActivity;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ComplainFragment extends Fragment implements View.OnClickListener {

    public ExpandableHeightListView listView;
    public RelativeLayout weixinLayout;
    public PullToRefreshScrollView refreshLayout;

    public ForumPostAdapter adapter;

    public Context context;

    /**
     * Handed to the adapter and indexed by list position. Its size is sent as load_count, so
     * clearing it resets that paging value together with lastUpdatedTime.
     */
    public List<ForumPost> posts = new ArrayList<>();

    /**
     * Cursor sent as last_updated_time. 0 starts from the beginning; otherwise it holds the
     * updated_time of the last post received.
     */
    public int lastUpdatedTime = 0;

    public TextView countView;

    /**
     * Static forwarders to the private loaders, which the refresh listener calls.
     */
    public static void refreshPosts(ComplainFragment complainFragment) {
        complainFragment.loadPosts();
    }

    public static void refreshCount(ComplainFragment complainFragment) {
        complainFragment.loadCount();
    }

    private void initViews(View view) {
        // The load callbacks cast context to Activity, so it must be the host Activity assigned
        // here.
        this.context = this.getActivity();
        AppSettings.init(this.context);

        view.findViewById(R.id.rl_search).setOnClickListener(this);
        view.findViewById(R.id.rl_publish).setOnClickListener(this);
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        view.findViewById(R.id.ll_weixin).setOnClickListener(this);

        this.refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        this.weixinLayout = (RelativeLayout) view.findViewById(R.id.ll_weixin);
        this.listView = (ExpandableHeightListView) view.findViewById(R.id.list_view);
        this.countView = (TextView) view.findViewById(R.id.tv_count);

        this.listView.setExpanded(true);
        // BOTH turns on both directions: pull-down restarts the feed and pull-up appends more
        // posts.
        this.refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        this.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // Loads more posts after the last loaded one
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ComplainFragment.this.refreshPosts(ComplainFragment.this);
            }

            // Starts over and also reloads the post count
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ComplainFragment.this.posts.clear();
                ComplainFragment.this.adapter.notifyDataSetChanged();
                // Clearing posts already makes load_count 0. Resetting the cursor as well means
                // the next request starts over on both values.
                ComplainFragment.this.lastUpdatedTime = 0;
                ComplainFragment.this.refreshPosts(ComplainFragment.this);
                // The count is refreshed only on pull-down and on first creation, not when more
                // posts are loaded.
                ComplainFragment.this.refreshCount(ComplainFragment.this);
            }
        });

        // The like callback writes isLike and likeNum back into posts at index and redraws, so
        // index must be a valid position in posts.
        this.adapter = new ForumPostAdapter(this.getActivity(), this.posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int index, int isLike, int likeNum) {
                // Both fields are written to the same post before a single redraw, so the like
                // state and the count stay consistent on screen.
                ComplainFragment.this.posts.get(index).setIs_like(isLike);
                ComplainFragment.this.posts.get(index).setLike_num(likeNum);
                ComplainFragment.this.adapter.notifyDataSetChanged();
            }
        });
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Opens the post whose pid is at the tapped position in posts.
                Navigator.openForumPost(ComplainFragment.this.getActivity(), ComplainFragment.this.posts.get(position).getPid());
            }
        });

        // The WeChat entry is made visible only when AppState.orderStatus is 1. The value is read
        // once here, so later changes do not affect this view until it is rebuilt.
        if (AppState.orderStatus == 1) {
            this.weixinLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadPosts() {
        HashMap<String, String> params = new HashMap<>();
        // Example: after two pages totalling 20 posts, where the last post's updated_time is 5000,
        // the next request sends last_updated_time=5000 and load_count=20.
        params.put("last_updated_time", this.lastUpdatedTime + "");
        params.put("load_count", this.posts.size() + "");
        ApiClient client = new ApiClient(this.context);
        final String url = "https://www.app.example/API/index.php?r=complain/index";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String response) {
                ((Activity) ComplainFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            int returnCode = resultObj.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject dataObj = new JSONObject(resultObj.getString("data"));
                                String boardStr = dataObj.getString("post_list");
                                List<ForumPost> posts = JsonUtils.parseList(boardStr, new ForumPost());
                                // New posts are appended and the cursor moves to the last one. An
                                // empty page always toasts that there is no more data, even on the
                                // first load, because this screen has no empty view.
                                if (posts.size() > 0) {
                                    ComplainFragment.this.posts.addAll(posts);
                                    ComplainFragment.this.lastUpdatedTime = posts.get(posts.size() - 1).getUpdated_time();
                                } else {
                                    ToastUtil.showToast(ComplainFragment.this.getActivity(), R.string.no_more_data);
                                }

                                // Called in both branches, so the list redraws even when the page
                                // added nothing.
                                ComplainFragment.this.adapter.notifyDataSetChanged();
                            } else {
                                String msg = resultObj.getString("return_info");
                                ToastUtil.showToast(ComplainFragment.this.context, msg);
                            }
                        } catch (Exception ex) {

                        }
                        // Reached whether parsing succeeded or threw, so the spinner stops on
                        // every reply that arrives.
                        ComplainFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                ((Activity) ComplainFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(ComplainFragment.this.context, msg);
                        ComplainFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void loadCount() {
        // No parameters are sent, so the count does not depend on the paging state.
        HashMap<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(this.context);
        final String url = "https://www.app.example/API/index.php?r=complain/home";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String response) {
                ((Activity) ComplainFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            int returnCode = resultObj.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject dataObj = new JSONObject(resultObj.getString("data"));
                                int count = dataObj.getInt("count");
                                // Shown as plain text. Only a return_code of 1000 updates it;
                                // other codes leave the previous value and toast return_info.
                                ComplainFragment.this.countView.setText(count + "");

                            } else {
                                String msg = resultObj.getString("return_info");
                                ToastUtil.showToast(ComplainFragment.this.context, msg);
                            }
                        } catch (Exception ex) {

                        }
                        // Both this reply and the posts reply call onRefreshComplete, so after a
                        // pull-down the spinner stops when the first of the two arrives.
                        ComplainFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                ((Activity) ComplainFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(ComplainFragment.this.context, msg);
                        ComplainFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_main_complain, container, false);
        this.initViews(view);
        // Runs after initViews because the callbacks use the adapter, refreshLayout and countView
        // assigned there.
        this.loadPosts();
        this.loadCount();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
            // The search row and the search icon fall through to open the same search screen.
            case R.id.iv_search:
                this.startActivity(new Intent(this.context, ComplainSearchActivity.class));
                break;
            case R.id.rl_publish:
                // When requireRegInfo returns true, the method stops here and the publish screen
                // is not opened.
                if (Navigator.requireRegInfo(this.context, 3, "")) {
                    return;
                }

                Navigator.openForumPublish(this.context);
                break;
            case R.id.ll_weixin:
                // Opens the assistant dialog with a fixed message. It can only be tapped when the
                // initViews check has made this row visible.
                new AssistantDialog(this.context, "添加进厂专属职场经纪人微信，在线一对一解读套路单").show();
                break;
        }
    }
}
