/*
 * Lists the forum posts of one category with paging: pull-down reloads from the first page, and
 * pull-up appends the next page, using the updated_time of the last post as cursor. The category
 * is looked up on each request from the JoiningPagerFragment hosting the page. The pager drives
 * loading through loadOnFirstShow and resets the page through onActivityResult; the shown flag and
 * onCreateView send the first request once a view exists. Like changes made inside a row are
 * written back into posts through the adapter's callback, and tapping a post opens
 * ForumPostInfoActivity with its pid.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.ui.main.JoiningPagerFragment;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分类页：分类标签下的一页帖子，上拉加载更多，下拉重新加载
 */
public class CatePageFragment extends Fragment {

    public Context context;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public PageEmptyView emptyView;
    public ForumPostAdapter postAdapter;
    /**
     * Shared with the adapter and kept across view rebuilds; it changes only in loadPosts(true),
     * onActivityResult, successful answers and like updates.
     */
    public List<ForumPost> posts = new ArrayList<>();

    /**
     * Paging cursor: the updated_time of the last post loaded, 0 for the first page.
     */
    public int lastUpdatedTime;

    /**
     * Set by loadOnFirstShow. The pager can ask before this page has a view; the first page is
     * then requested from onCreateView.
     */
    public boolean shown = false;

    /**
     * Nothing is stored in arguments; the category is taken from the parent pager each time.
     */
    public CatePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cate_page, container, false);
        initViews(root);
        // Sends the request that loadOnFirstShow deferred; when posts are already loaded, the
        // rebuilt view just shows them.
        if (shown && posts.size() == 0) {
            loadPosts(true);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout = null;
        listView = null;
        emptyView = null;
    }

    private void initViews(View root) {
        context = getActivity();
        emptyView = (PageEmptyView) root.findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) root.findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) root.findViewById(R.id.list_view);
        listView.setExpanded(true);

        // BOTH turns on pull-down to reload and pull-up to fetch the next page.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(true);
            }
        });

        postAdapter = new ForumPostAdapter(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int position, int isLike, int likeNum) {
                // The adapter reports a like change for a row; writing it into posts keeps it when
                // the rows are redrawn.
                posts.get(position).setIs_like(isLike);
                posts.get(position).setLike_num(likeNum);
                postAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(postAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the post's detail screen, passing its pid as the "pid" extra.
                startActivity(new Intent(context, ForumPostInfoActivity.class).putExtra("pid", posts.get(position).getPid()));
            }
        });
    }

    /**
     * Loads the first page the first time this page is shown; later calls do nothing until the
     * page is reset.
     */
    public void loadOnFirstShow() {
        if (shown) {
            return;
        }
        shown = true;
        // Without a view yet, only the flag is set; onCreateView sends the request.
        if (listView != null) {
            loadPosts(true);
        }
    }

    /**
     * The pager calls this with (0, 0, null) each time the page is selected: the page forgets
     * what it loaded, so the loadOnFirstShow that follows starts again from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The arguments go only to super; any call, a real activity result included, clears the
        // flag, the cursor and the list.
        shown = false;
        lastUpdatedTime = 0;
        posts.clear();
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The category comes from the pager hosting this page: the page at index i shows cates[i].
     * Outside that pager the page lists every category (0).
     */
    private int findCateId() {
        Fragment parent = getParentFragment();
        if (parent instanceof JoiningPagerFragment) {
            JoiningPagerFragment pager = (JoiningPagerFragment) parent;
            // Fragment equality is identity, so indexOf finds this exact instance among the
            // pager's pages.
            int index = pager.pages.indexOf(this);
            // The index is checked against cates as well, so pages and cates of different lengths
            // fall back to 0.
            if (index >= 0 && index < pager.cates.size()) {
                return pager.cates.get(index).getCid();
            }
        }
        return 0;
    }

    private void loadPosts(boolean isFirstPage) {
        if (isFirstPage) {
            // Pull-down and the first show reset the cursor and clear the list before the request,
            // so the answer fills an empty list.
            lastUpdatedTime = 0;
            posts.clear();
            postAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("last_updated_time", "" + lastUpdatedTime);
        // Read at request time, so the category follows the page's current index in the pager.
        params.put("cate_id", "" + findCateId());
        new ApiClient(context).postUrl(params, ApiEndpoints.FORUM_CATEGORY, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                // A fragment no longer attached has no activity to post to, so the answer is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                        // The views may have been destroyed while the request was in flight.
                        if (refreshLayout != null) {
                            refreshLayout.onRefreshComplete();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<ForumPost> list = JsonUtils.parseList(data.getString("post_list"), new ForumPost());
                                // Appends and moves the cursor to the last post: a page ending
                                // with updated_time 1700 makes the next pull-up send
                                // last_updated_time=1700.
                                if (list.size() > 0) {
                                    posts.addAll(list);
                                    lastUpdatedTime = list.get(list.size() - 1).getUpdated_time();
                                    postAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else if (posts.size() == 0) {
                                    postAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂无帖子");
                                } else {
                                    ToastUtil.showToast(context, R.string.no_more_data);
                                }
                            } else {
                                // Other return codes show return_info and leave posts and cursor
                                // unchanged.
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Stops the refresh indicator for both pull directions, whatever the
                        // outcome.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }
}
