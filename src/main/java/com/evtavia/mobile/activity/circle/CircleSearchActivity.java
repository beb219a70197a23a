/*
 * Lets the user find a circle by keyword and then either open it or hand it back to the caller. On
 * creation it binds the views and asks the server for two starting lists, which fill two grids. A
 * search from the keyboard, from the search button or from a pull at the bottom replaces those
 * grids with one result list. A tap on any grid cell or list row ends in selectCircle, which
 * navigates or returns the circle, then finishes. A separate button opens a dialog whose text is
 * posted as a request for a new circle, and every server reply ends by completing the
 * pull-to-refresh animation.
 */
package com.evtavia.mobile.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CircleFollowAdapter;
import app.adapter.CircleSearchAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CircleSearchActivity extends MainActivity2 implements View.OnClickListener {

    public EditText searchEdit;
    public TextView searchButton;
    public PageEmptyView emptyView;
    public Context context;
    public PullToRefreshScrollView pullRefreshView;
    public ExpandableHeightListView listView;
    public TextView applyButton;
    /**
     * The search adapter and the row click handler share this one list, so a row position indexes
     * it directly; the initial grids use their own lists instead.
     */
    public List<ZsCircle> circles = new ArrayList<>();
    public CircleSearchAdapter circleAdapter;
    public LinearLayout mateLayout;
    public LinearLayout followLayout;
    public LinearLayout emptyLayout;
    public ExpandGridView mateGrid;
    public ExpandGridView followGrid;
    /**
     * Read from the is_need_return intent extra. When true, picking a circle returns it to the
     * caller as the activity result instead of opening the circle page.
     */
    public boolean needReturn = false;

    /**
     * Every lookup here searches the layout set in onCreate, so this must run after
     * setContentView. The refresh listener refers to circleAdapter, which is only assigned further
     * down; that order works because a pull cannot fire before this method returns.
     */
    private void initViews() {
        context = this;
        AppSettings.init(context);
        needReturn = getIntent().getBooleanExtra("is_need_return", false);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        applyButton = (TextView) findViewById(R.id.btn_apply);
        mateLayout = (LinearLayout) findViewById(R.id.ll_init_mate);
        followLayout = (LinearLayout) findViewById(R.id.ll_init_follow);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        mateGrid = (ExpandGridView) findViewById(R.id.eg_mate);
        followGrid = (ExpandGridView) findViewById(R.id.eg_follow);
        listView.setExpanded(true);
        searchButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // 设置刷新模式
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // 设置下拉刷新监听器
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            // A pull from the bottom clears the shown results and runs the search again with the
            // current keyword. If the box is empty, searchCircles only stops the spinner, so the
            // list stays empty.
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                circles.clear();
                circleAdapter.notifyDataSetChanged();
                searchCircles();
            }
        });
        /** 绑定圈子列表 */
        circleAdapter = new CircleSearchAdapter(context, circles);
        listView.setAdapter(circleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built over circles itself, so the clicked position maps straight
                // to the circle shown in that row.
                selectCircle(circles.get(position));
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query and consumes the event.
                // Returning false for any other action leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCircles();
                    return true;  // 返回true表示已处理事件
                }
                return false;
            }
        });
        searchEdit.requestFocus();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    // 提交创建圈子申请
    private void submitCircleApply(String content) {
        // An empty name is rejected locally with a toast, and no request is sent.
        if (content.equals("")) {
            ToastUtil.showToast(context, "厂子名称不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // The name is posted under the key content. Both callbacks switch to the UI thread with
        // runOnUiThread before they show toasts or touch views.
        new ApiClient(context).postUrl(params, "https://www.app-host.example/API/index.php?r=circle/apply", new ResultCallback<String>() {
            @Override
            public void onFailure(String errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, errMsg);
                        pullRefreshView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(json);
                            // return_code 1000 means the request was accepted. Any other code
                            // shows the server's own return_info text to the user.
                            if (object.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "提交成功，工作人员审核后会添加");
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {}
                        pullRefreshView.onRefreshComplete();
                    }
                });
            }
        });
    }

    // 请求搜索接口，查询圈子列表
    private void searchCircles() {
        final String keyword = searchEdit.getText().toString();
        // Only the exact empty string is blocked, so text made only of spaces is still sent as a
        // keyword.
        if (keyword.equals("")) {
            pullRefreshView.onRefreshComplete();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", searchEdit.getText().toString());
        new ApiClient(context).postUrl(params, "https://www.app-host.example/API/index.php?r=circle/search", new ResultCallback<String>() {
            @Override
            public void onFailure(String errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, errMsg);
                        pullRefreshView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.getInt("return_code") == 1000) {
                                // data is read as a string and parsed a second time before
                                // circle_list is taken from it.
                                JSONObject data = new JSONObject(object.getString("data"));
                                List<ZsCircle> circleList = JsonUtils.parseList(data.getString("circle_list"), new ZsCircle());
                                // After any successful search the two initial grids stay hidden.
                                // Only showInitCircles makes them visible, and that runs solely
                                // from the load started in onCreate.
                                followLayout.setVisibility(View.GONE);
                                mateLayout.setVisibility(View.GONE);
                                // Results replace the old ones rather than being added to them.
                                // The pull path has already cleared the list, but the button and
                                // keyboard paths depend on this clear.
                                circles.clear();
                                // For example, a keyword with 3 matches fills the list and hides
                                // the empty layout. With 0 matches the list is hidden and the
                                // empty view shows a no-match message.
                                if (circleList.size() > 0) {
                                    circles.addAll(circleList);
                                    circleAdapter.notifyDataSetChanged();
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂时无含此关键词的厂圈");
                                }
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {}
                        pullRefreshView.onRefreshComplete();
                    }
                });
            }
        });
    }

    // 获取搜索页初始的圈子列表
    private void loadSearchInit() {
        // The request is sent with no parameters. A successful reply carries mate_list and
        // follow_list, one for each starting grid.
        Map<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.app-host.example/API/index.php?r=circle/searchInit", new ResultCallback<String>() {
            @Override
            public void onFailure(String errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, errMsg);
                        pullRefreshView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                final List<ZsCircle> mateList = JsonUtils.parseList(data.getString("mate_list"), new ZsCircle());
                                final List<ZsCircle> followList = JsonUtils.parseList(data.getString("follow_list"), new ZsCircle());
                                showInitCircles(mateList, followList);
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {}
                        pullRefreshView.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Each grid is shown only when its list is non-null and has at least one entry; otherwise that
     * section keeps the visibility set by the layout. Each click listener captures the same list
     * its adapter displays, so a position in the grid maps directly to a circle.
     */
    private void showInitCircles(final List<ZsCircle> mateList, final List<ZsCircle> followList) {
        if (mateList != null && mateList.size() > 0) {
            mateLayout.setVisibility(View.VISIBLE);
            CircleFollowAdapter mateAdapter = new CircleFollowAdapter(context, mateList);
            mateGrid.setAdapter(mateAdapter);
            mateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectCircle(mateList.get(position));
                }
            });
        }
        if (followList != null && followList.size() > 0) {
            followLayout.setVisibility(View.VISIBLE);
            CircleFollowAdapter followAdapter = new CircleFollowAdapter(context, followList);
            followGrid.setAdapter(followAdapter);
            followGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectCircle(followList.get(position));
                }
            });
        }
    }

    // 选择圈子，后续操作
    private void selectCircle(ZsCircle circle) {
        // Both paths finish this screen. Without needReturn it opens the circle page first. With
        // needReturn the caller receives RESULT_OK and an intent holding circle_id and
        // circle_name.
        if (!needReturn) {
            Navigator.openCircle(context, circle.getCid());
        } else {
            Intent intent = new Intent();
            intent.putExtra("circle_id", circle.getCid());
            intent.putExtra("circle_name", circle.getName());
            setResult(Activity.RESULT_OK, intent);
        }
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog's confirm passes the typed text to submitCircleApply, which does the
            // empty check; cancel does nothing.
            case R.id.btn_apply:
                // 提交厂子审核 弹出输入框
                EditTextDialog inputDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        submitCircleApply(content);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                inputDialog.setInputHint("请输入想要创建厂子的名字并提交，工作人员审核后会添加");
                inputDialog.setTitleText("创建厂圈", 0);
                inputDialog.show();
                break;
            case R.id.tv_search:
                // The search button runs the same query as the keyboard's search action.
                searchCircles();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views are bound before loadSearchInit so its reply can fill the grids. The starting
        // lists are fetched only once, each time the screen is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_search);
        initViews();
        loadSearchInit();
    }

}
