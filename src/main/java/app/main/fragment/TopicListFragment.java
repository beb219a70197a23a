/*
 * Lists the topics of one forum category in a pull-down-to-refresh scroll view and reports the tid
 * and name of a tapped topic to a TopicSelectListener. The pager calls loadOnFirstShow when the
 * page is shown and resetList to forget what was loaded. The shown flag and onCreateView together
 * send the first request once a view exists, whichever of the two comes first. Each request posts
 * cate_id to FORUM_TOPIC_LIST and, on the UI thread, replaces the whole list and switches between
 * the list and the empty view. The topics list outlives the views and is shared with the adapter.
 */
package app.main.fragment;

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
import app.adapter.ForumTopicAdapter;
import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.bean.ForumTopic;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 一个话题分类下的话题列表，点选后交给页面的 TopicSelectListener
 */
public class TopicListFragment extends Fragment {

    public Context context;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public PageEmptyView emptyView;
    public ForumTopicAdapter adapter;
    /**
     * Shared with the adapter by reference and cleared and refilled in place, so the adapter sees
     * each change after notifyDataSetChanged.
     */
    public List<ForumTopic> topics = new ArrayList<>();

    /**
     * The forum category whose topics are listed, sent as cate_id.
     */
    public int cateId;
    /**
     * Receives tapped topics; it is null after the system recreates the fragment until
     * onActivityCreated takes the page's listener.
     */
    public ForumTopicListActivity.TopicSelectListener listener;

    /**
     * Set by loadOnFirstShow. The pager asks before the page has a view, so the request then
     * waits for onCreateView.
     */
    public boolean shown = false;

    /**
     * The system uses this constructor when it recreates the fragment; cateId then comes back from
     * the arguments in onCreate.
     */
    public TopicListFragment() {
    }

    public TopicListFragment(int cateId, ForumTopicListActivity.TopicSelectListener listener) {
        this.cateId = cateId;
        this.listener = listener;
        // Kept in the arguments, so a fragment that the system recreates gets its category back.
        Bundle args = new Bundle();
        args.putInt("cate_id", cateId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the empty constructor was used and none were set; cateId
        // then stays 0.
        if (getArguments() != null) {
            cateId = getArguments().getInt("cate_id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated fragment has no listener of its own; it takes the page's, which exists by now.
        if (listener == null) {
            listener = ((ForumTopicListActivity) getActivity()).topicSelectListener;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_list, container, false);
        initViews(root);
        // Sends the request that loadOnFirstShow deferred; an already loaded list is not fetched
        // again when the view is rebuilt.
        if (shown && topics.size() == 0) {
            loadTopics();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The topics stay with the fragment; only the views go.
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

        // Only pull-down is enabled: the whole category arrives in one answer, so there is no next
        // page to pull up for.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        // Built again for each new view but over the same topics list, so a rebuilt view shows
        // topics loaded earlier.
        adapter = new ForumTopicAdapter(context, topics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Reports the topic's tid and topic_name; with no listener set, a tap does
                    // nothing.
                    listener.onTopicSelected(topics.get(position).getTid(), topics.get(position).getTopic_name());
                }
            }
        });
    }

    /**
     * Loads the topics the first time the page is shown; later calls do nothing until resetList.
     */
    public void loadOnFirstShow() {
        // A second call while shown is set returns here, so coming back to the page does not
        // reload it.
        if (shown) {
            return;
        }
        shown = true;
        // Without a view yet, only the flag is set and onCreateView sends the request.
        if (listView != null) {
            loadTopics();
        }
    }

    /**
     * Forgets the loaded topics, so the next loadOnFirstShow fetches them again.
     */
    public void resetList(int requestCode, int resultCode, Intent data) {
        // Clearing both shown and topics is what lets loadOnFirstShow and onCreateView fetch
        // again.
        shown = false;
        topics.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadTopics() {
        HashMap<String, String> params = new HashMap<>();
        // Sent as a string; a fragment built without a category sends 0.
        params.put("cate_id", "" + cateId);
        new ApiClient(context).postUrl(params, ApiEndpoints.FORUM_TOPIC_LIST, new ResultCallback<String>() {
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
                        // The view may be gone by the time the answer arrives.
                        if (listView == null) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any return_code other than 1000 shows the server's return_info and
                            // leaves the list as it was.
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<ForumTopic> list = JsonUtils.parseList(data.getString("topic_list"), new ForumTopic());
                                // The whole category comes in one answer, so it replaces the list.
                                topics.clear();
                                topics.addAll(list);
                                adapter.notifyDataSetChanged();
                                // An empty topic_list shows the empty view with its placeholder in
                                // place of an empty list.
                                if (topics.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂无话题");
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Ends the refresh indicator whether the answer parsed, failed to parse or
                        // carried an error code.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }
}
