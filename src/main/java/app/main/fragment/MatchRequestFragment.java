/*
 * Shows a paged list of match requests for one request type and loads the first page when the view
 * is created. Paging is keyed on lastId: each non-empty page is appended to matches and lastId
 * becomes the request_id of its last entry, which the next pull-up sends as last_id. Pull-down
 * empties the list and resets lastId to 0 before loading, so it restarts from the start. type is
 * fixed per instance, passed to the adapter as the boolean type == 1, and sent with every request.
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
import app.adapter.MatchTinyAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 交换微信页
 */
public class MatchRequestFragment extends Fragment implements View.OnClickListener {

    public Context context;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public PageEmptyView emptyView;
    public MatchTinyAdapter adapter;
    public List<CpMatchInfo> matches = new ArrayList<>();
    /**
     * 0 asks for the first page; otherwise it holds the request_id of the last item received.
     */
    public int lastId;

    /**
     * type is read when the adapter is built and is sent with every request. It stays 0 unless the
     * int constructor is used; that constructor keeps it in the arguments, so a fragment that the
     * system recreates gets it back in onCreate.
     */
    public int type;   // 请求类型

    public MatchRequestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so type is restored here before initViews hands it to
        // the adapter.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_match_request, container, false);
        initViews(root);
        loadMatchRequests();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View root) {
        context = getActivity();
        AppSettings.init(context);
        emptyView = root.findViewById(R.id.pg_view);

        refreshLayout = root.findViewById(R.id.scroll_wrap);
        listView = root.findViewById(R.id.list_view);
        listView.setExpanded(true);

        // BOTH enables pull-down and pull-up, which OnRefreshListener2 routes to separate
        // callbacks.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up fetches the next page using the current lastId.
                loadMatchRequests();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                matches.clear();
                // adapter is assigned later in initViews, but this listener can only fire after
                // initViews returns, so it is set by then.
                adapter.notifyDataSetChanged();
                lastId = 0;
                loadMatchRequests();
            }
        });

        // Only type 1 sets the adapter flag; 0 and any other value give false.
        boolean isType = type == 1;
        adapter = new MatchTinyAdapter(context, matches, isType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes matches directly because the adapter was built on that list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转

                startActivity(new Intent(context, MatchDetailActivity.class)
                        .putExtra("to_uid", matches.get(position).getUid()));
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

    private void loadMatchRequests() {
        HashMap<String, String> params = new HashMap<>();
        // Both values are sent as decimal strings; e.g. lastId 20 becomes "20".
        params.put("last_id", "" + lastId);
        params.put("type", "" + type);

        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.mall-app.example/API/index.php?r=match/requestList", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The fragment may be detached by the time the response arrives; the result is
                // then dropped so no views are touched.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // lastId is unchanged on failure, so the next pull-up retries the same
                        // page.
                        ToastUtil.showText(context, errorMsg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            int returnCode = object.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject jsonData = new JSONObject(object.getString("data"));
                                List<CpMatchInfo> newList = JsonUtils.parseList(jsonData.getString("match_list"), new CpMatchInfo());

                                // 填充数据
                                if (newList.size() > 0) {
                                    matches.addAll(newList);
                                    lastId = newList.get(newList.size() - 1).getRequest_id();
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);

                                } else {
                                    // An empty page shows the empty view only when nothing is
                                    // loaded yet; otherwise it reports no more data and leaves
                                    // lastId unchanged.
                                    if (matches.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "暂无交换微信号请求");
                                    } else {
                                        ToastUtil.showTextRes(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                // Any return_code other than 1000 shows the server's return_info
                                // text and leaves the list untouched.
                                ToastUtil.showText(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }

                        // Placed after the catch so the spinner stops for every response,
                        // including malformed ones.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Sets the field directly as well, so type is available even before onCreate reads the
     * arguments back.
     */
    public MatchRequestFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }
}
