/*
 * Shows two grids of items fetched by one POST request, with pull-to-refresh to load them again.
 * onCreateView inflates the layout, initViews binds the views, adapters and listeners, and only
 * then loadSquareData runs, because its callbacks touch those views. Each response is moved onto
 * the UI thread, where it refills businessList and brandList in place, sets the two count labels,
 * ends the refresh spinner and shows the container. Tapping a grid item or either "more" label
 * opens a one-button ConfirmDialog whose OK calls jumpHelper.launchMiniProgram with a page and a
 * tab number.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.BusinessColumnAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.WeChatShare;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.ui.dialog.ConfirmDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpDevelop;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so both "more" labels go through one onClick that
 * switches on the view id.
 */
public class DevelopFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in initViews and used later for the adapters, the ApiClient, toasts
     * and the dialog.
     */
    public Context context;
    public PullToRefreshScrollView scrollWrap;
    public LinearLayout container;
    public ExpandGridView moreGrid;
    public ExpandGridView techGrid;
    public TextView moreTrainView;
    public TextView moreBusinessView;

    /**
     * Both lists are only changed in place with clear and addAll, and the item click listeners
     * index them by grid position.
     */
    public List<CpDevelop> businessList = new ArrayList<>();
    public List<CpDevelop> brandList = new ArrayList<>();

    public BusinessColumnAdapter moreAdapter;
    public BusinessColumnAdapter techAdapter;

    /**
     * Built in initViews with the host activity and used only by the OK handler in jumpToTab.
     */
    public WeChatShare jumpHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run before loadSquareData, because the response callbacks use scrollWrap, container,
     * both adapters and both labels.
     */
    private void initViews(View view) {
        context = getActivity();

        jumpHelper = new WeChatShare(this.getActivity());
        AppSettings.init(context);
        scrollWrap = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        moreTrainView = (TextView) view.findViewById(R.id.tv_more_train);
        moreBusinessView = (TextView) view.findViewById(R.id.tv_more_business);

        ToastUtil.setupTextView(moreTrainView);
        ToastUtil.setupTextView(moreBusinessView);

        moreBusinessView.setOnClickListener(this);
        moreTrainView.setOnClickListener(this);

        moreGrid = (ExpandGridView) view.findViewById(R.id.eg_more);
        moreAdapter = new BusinessColumnAdapter(context, businessList);
        moreAdapter.expand();
        moreGrid.setAdapter(moreAdapter);
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items in either grid go to page 1 and pass the item's cid as the tab, so the two
                // grids differ only in which list they read.
                CpDevelop item = businessList.get(position);
                jumpToTab(1, item.getCid());
            }
        });

        techGrid = (ExpandGridView) view.findViewById(R.id.eg_tech);
        techAdapter = new BusinessColumnAdapter(context, brandList);
        techAdapter.expand();
        techGrid.setAdapter(techAdapter);
        techGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CpDevelop item = brandList.get(position);
                jumpToTab(1, item.getCid());
            }
        });

        // PULL_FROM_START allows only the pull-down gesture, which is handled by
        // onPullDownToRefresh.
        scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                businessList.clear();
                moreAdapter.notifyDataSetChanged();
                loadSquareData();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The business grid is emptied before the request so it shows nothing while
                // reloading. brandList keeps its old items until a response replaces them.
                businessList.clear();
                moreAdapter.notifyDataSetChanged();
                loadSquareData();
            }
        });

        // Also applied in onHiddenChanged, so the white status bar comes back each time the
        // fragment is shown again.
        ToastUtil.setStatusBar(this, "#ffffff", true);
    }

    /**
     * Posts with empty params. Both callbacks reach the UI thread through getActivity(), and do
     * nothing once the fragment is detached.
     */
    private void loadSquareData() {
        HashMap<String, String> postParams = new HashMap<>();
        // A new ApiClient is made for each request, and postParams is sent empty.
        ApiClient client = new ApiClient(context);
        client.postUrl(postParams, "https://www.service.example/donghang/API/index.php?r=outer/square", new ResultCallback<String>() {
            @Override
            public void onFailure(String status, final String msg) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the toast and the end of the refresh happen, so lists,
                        // labels and the container's visibility stay as they were.
                        ToastUtil.showToast(context, msg);
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a return_code of 1000 leads to parsing. Any other code shows
                            // the server's return_info text as a toast.
                            if (json.getInt("return_code") == 1000) {
                                // The data field is read as a string and parsed as its own JSON
                                // object before the two list fields are read from it.
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<CpDevelop> moreList = JsonUtils.parseList(data.getString("business_list"), new CpDevelop());
                                // The list is cleared before the new items are added, so an empty
                                // business_list leaves the grid empty instead of showing stale
                                // items.
                                businessList.clear();
                                if (moreList.size() > 0) {
                                    businessList.addAll(moreList);
                                }
                                moreAdapter.notifyDataSetChanged();
                                List<CpDevelop> techList = JsonUtils.parseList(data.getString("brand_list"), new CpDevelop());
                                brandList.clear();
                                if (techList.size() > 0) {
                                    brandList.addAll(techList);
                                }
                                techAdapter.notifyDataSetChanged();

                                // The counts come from business_count and brand_count, not from
                                // the list sizes, so they can differ from the number of items
                                // shown. For example, business_count 12 gives
                                // "查看所有(12个)品类赛道交流社群>>".
                                moreBusinessView.setText("查看所有(" + data.getInt("business_count") + "个)品类赛道交流社群>>");
                                moreTrainView.setText("查看所有(" + data.getInt("brand_count") + "个)加盟项目交流社群>>");
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }

                        // Reached after both a non-1000 code and a JSON exception, so the spinner
                        // always stops once a response arrives.
                        scrollWrap.onRefreshComplete();
                        // Whatever the response holds, the container is made visible after the
                        // first one is handled.
                        container.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The business label goes to page 2 and the train label to page 3. Both pass tab 0, unlike
        // grid items, which pass their cid.
        switch (view.getId()) {
            case R.id.tv_more_business:
                jumpToTab(2, 0);
                break;
            case R.id.tv_more_train:
                jumpToTab(3, 0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main_develop, container, false);
        initViews(view);

        // Runs on every onCreateView, so the data is fetched again each time the view is rebuilt.
        loadSquareData();

        return view;
    }

    /**
     * Only onOk acts. The cancel button is hidden and onCancel does nothing, so page and tab reach
     * launchMiniProgram only when OK is pressed.
     */
    private void jumpToTab(final int page, final int tab) {
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                jumpHelper.launchMiniProgram(page, tab);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setTitleText("后续社群服务在【店创圈】小程序内进行", View.VISIBLE);
        // Passing View.GONE hides the content and the cancel button, leaving just the title and
        // the OK button.
        dialog.setContent("", View.GONE);
        dialog.setOkButton("跳转至小程序", View.VISIBLE);
        dialog.setCancelButton("", View.GONE);
        dialog.show();
    }

    /**
     * Show and hide transactions call onHiddenChanged, not onResume, so the status bar is set
     * again here when hidden becomes false.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#ffffff", true);
        }
    }
}
