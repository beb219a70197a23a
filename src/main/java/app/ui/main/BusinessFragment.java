/*
 * Shows a list of business types fetched from the server inside a pull-to-refresh scroll view,
 * with two header buttons that open other screens. onCreateView inflates the layout, runs
 * initViews to bind views, the adapter and the refresh listener, and then starts the first load.
 * loadBusinessList posts an empty parameter map. Back on the UI thread, it appends the parsed
 * items to businessTypes, which the adapter was given, or shows the empty page. Each response that
 * reaches the UI thread ends the refresh spinner.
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
import android.widget.ScrollView;

import app.adapter.BusinessTypeAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.business.BusinessMyActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.bean.CpBusinessType;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BusinessFragment extends Fragment implements View.OnClickListener {

    public ExpandableHeightListView listView;
    public PullToRefreshScrollView refreshLayout;

    public Context context;

    public BusinessTypeAdapter adapter;
    /**
     * Handed to the adapter in initViews. Loads append to it and a pull-down clears it, and each
     * change is followed by notifyDataSetChanged so the list redraws.
     */
    public List<CpBusinessType> businessTypes = new ArrayList<>();

    public PageEmptyView emptyView;

    /**
     * Forwards to the private loader and is the entry point the refresh listener uses. The request
     * carries no paging or cursor parameter.
     */
    public static void refreshBusinessList(BusinessFragment businessFragment) {
        businessFragment.loadBusinessList();
    }

    private void initViews(View view) {
        // Set first because the adapter, ApiClient and toasts all read context, so initViews has
        // to run before loadBusinessList.
        this.context = this.getActivity();
        AppSettings.init(this.context);

        this.emptyView = (PageEmptyView) view.findViewById(R.id.pg_view);
        this.refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        this.listView = (ExpandableHeightListView) view.findViewById(R.id.list_view);
        view.findViewById(R.id.iv_my).setOnClickListener(this);
        view.findViewById(R.id.btn_manage).setOnClickListener(this);

        this.listView.setExpanded(true);
        this.refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // Loads more without clearing the list
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                BusinessFragment.this.refreshBusinessList(BusinessFragment.this);
            }

            // Clears the list and loads it again
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing before the request means addAll in the success handler leaves only the
                // fresh response. If that response is empty, the empty page is shown rather than
                // the no-more-data toast.
                BusinessFragment.this.businessTypes.clear();
                BusinessFragment.this.adapter.notifyDataSetChanged();
                BusinessFragment.this.refreshBusinessList(BusinessFragment.this);
            }
        });

        this.adapter = new BusinessTypeAdapter(this.context, this.businessTypes);
        this.listView.setAdapter(this.adapter);

        // Reapplied in onHiddenChanged whenever the fragment is shown again.
        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    private void loadBusinessList() {

        HashMap<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(this.context);
        final String url = "https://www.app.example/API/index.php?r=business/index";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String response) {
                // getActivity() returns null once the fragment is detached. Returning here skips
                // every view update, including onRefreshComplete.
                final Activity activity = BusinessFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                // Parsing and every view and adapter change run on the UI thread through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            int returnCode = resultObj.getInt("return_code");
                            // Only return_code 1000 is handled as success. Any other code shows
                            // the server's return_info text as a toast and leaves the list
                            // unchanged.
                            if (returnCode == 1000) {
                                // The data field is read as a string and parsed again into a
                                // JSONObject. business_list is likewise passed to
                                // JsonUtils.parseList as a string.
                                JSONObject dataObj = new JSONObject(resultObj.getString("data"));
                                String boardStr = dataObj.getString("business_list");
                                List<CpBusinessType> businessTypes = JsonUtils.parseList(boardStr, new CpBusinessType());
                                // A non-empty page is appended and the list is shown. An empty
                                // page with nothing loaded, for example right after a pull-down
                                // clear, shows the empty page. An empty page while items are
                                // already on screen keeps them and toasts that there is no more
                                // data.
                                if (businessTypes.size() > 0) {
                                    BusinessFragment.this.businessTypes.addAll(businessTypes);
                                    BusinessFragment.this.adapter.notifyDataSetChanged();

                                    BusinessFragment.this.emptyView.setVisibility(View.GONE);
                                    BusinessFragment.this.listView.setVisibility(View.VISIBLE);
                                } else {
                                    if (BusinessFragment.this.businessTypes.size() == 0) {
                                        BusinessFragment.this.emptyView.setVisibility(View.VISIBLE);
                                        BusinessFragment.this.listView.setVisibility(View.GONE);
                                        BusinessFragment.this.emptyView.showEmpty(R.drawable.icon_empty_list, "暂无");
                                    } else {
                                        ToastUtil.showToast(BusinessFragment.this.context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                String msg = resultObj.getString("return_info");
                                ToastUtil.showToast(BusinessFragment.this.context, msg);
                            }
                        } catch (Exception ex) {

                        }
                        // Reached after the try block whether parsing succeeded or threw, so a
                        // malformed reply still stops the spinner.
                        BusinessFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                final Activity activity = BusinessFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(BusinessFragment.this.context, msg);
                        BusinessFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.fragment_main_business, container, false);
        this.initViews(view);
        // Runs after initViews because the callbacks use the adapter, refreshLayout and emptyView
        // that initViews assigns.
        this.loadBusinessList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_manage:
                this.startActivity(new Intent(BusinessFragment.this.context, BusinessMyActivity.class));
                break;
            case R.id.iv_my:
                this.startActivity(new Intent(this.context, MyActivity.class));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show do not recreate the view, so the status-bar call in initViews does not run
        // again. This call reapplies it each time the fragment becomes visible.
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
