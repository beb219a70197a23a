/*
 * Lists match entries in a pull-to-refresh scroll view with two tabs, recommended and home, that
 * change the is_home parameter. loadMatches pages through the server list, using the last item's
 * update_time as the last_id cursor. requestSeq drops successful responses that belong to a
 * superseded refresh. onResume calls loadHomeStatus, which stores matchStatus and checkStatus in
 * static fields and updates the new-visitor badge; checkMatchOpen reads matchStatus before an
 * entry's details open. initViews must run before the first loadMatches, because it creates the
 * adapter that loadMatches notifies.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.MatchListAdapter;
import app.activity.MainActivity2;
import app.common.AppSettings;
import app.api.ResultCallback;
import app.api.ApiClient;
import app.util.SendGuard;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.ui.dialog.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 交友信息广场页面
 */
public class MatchIndexOldActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Set in initViews and cleared in onDestroy, so it is null whenever no instance of this screen
     * exists.
     */
    public static MatchIndexOldActivity instance;
    public Context context;
    /**
     * Written by loadHomeStatus. checkMatchOpen treats only 1 as open, so before the first home
     * response it is still 0 and a tap on an item shows the dialog.
     */
    public static int matchStatus;
    public static int checkStatus;
    /**
     * loadMatches clears this list, appends to it and then calls notifyDataSetChanged; it never
     * replaces the list object.
     */
    public List<CpMatchInfo> matchList = new ArrayList<>();
    public MatchListAdapter adapter;

    /**
     * Paging cursor: 0 on refresh, then the update_time of the last item received.
     */
    public int lastId;
    /**
     * True selects the recommended tab (is_home=0); false selects the home tab (is_home=1).
     */
    public boolean recSelected = true;
    /**
     * Incremented on every refresh; each request captures its value so that a late response from
     * an older refresh can be ignored.
     */
    private int requestSeq;

    // 界面控件
    public PageEmptyView emptyView;
    public PullToRefreshScrollView scrollView;
    public ExpandableHeightListView listView;
    public ImageView settingButton;
    public TextView visitNewText;
    public TextView homeNewText;
    public TextView recText;
    public TextView homeText;
    public View recIndicator;
    public View homeIndicator;

    // 更新新访客提示
    public static void refreshVisitNew(MatchIndexOldActivity instance, int count) {
        instance.setVisitNewVisibility(count);
    }

    private void setVisitNewVisibility(int count) {
        // Only exactly 0 hides the badge; any other count, including a negative one, shows it.
        if (count == 0) {
            visitNewText.setVisibility(View.GONE);
        } else {
            visitNewText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载主页面信息
     */
    private void loadHomeStatus() {
        HashMap<String, String> map = new HashMap<>();
        final ApiClient api = new ApiClient(context);
        String url = "https://www.server.example/API/index.php?r=match/home";
        // A failure does nothing, so the status fields and the badge keep their previous values.
        api.postUrl(map, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            int returnCode = json.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                // These statics drive checkMatchOpen until the next resume reloads
                                // them.
                                matchStatus = data.getInt("status");
                                checkStatus = data.getInt("check_status");
                                refreshVisitNew(MatchIndexOldActivity.this, data.getInt("visit_new"));
                            } else {
                                String returnInfo = json.getString("return_info");
                                ToastUtil.showText(context, returnInfo);
                            }
                        } catch (Exception error) {

                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化页面组件
     */
    private void initViews() {
        context = this;
        instance = this;
        // Must run before the AppSettings.getInstance calls below and in onClick.
        AppSettings.init(context);

        // 获取界面组件
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        settingButton = (ImageView) findViewById(R.id.iv_setting);
        visitNewText = (TextView) findViewById(R.id.tv_visit_new);
        homeNewText = (TextView) findViewById(R.id.tv_home_new);
        recText = (TextView) findViewById(R.id.tv_rec);
        homeText = (TextView) findViewById(R.id.tv_home);
        recIndicator = findViewById(R.id.view_rec);
        homeIndicator = findViewById(R.id.view_home);

        // 注册点击事件
        findViewById(R.id.ll_basic).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_visit).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        findViewById(R.id.tv_rec).setOnClickListener(this);
        settingButton.setOnClickListener(this);

        // 初始化组件信息
        listView.setExpanded(true);

        // 注册拉动列表的监听器
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // Mode BOTH lets a pull-up append the next page and a pull-down reload from the start.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refresh) {
                // When SendGuard.check returns true the load is skipped, but onRefreshComplete is
                // still called so the pulled footer does not stay in its refreshing state.
                if (SendGuard.check(context)) {
                    scrollView.onRefreshComplete();
                    return;
                }
                // 继续加载，不清空列表
               loadMatches(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refresh) {
                // A pull-down is not passed through SendGuard.
                loadMatches(true);
            }
        });
        // The adapter is built over matchList before any load, so the notify calls in loadMatches
        // always have a target.
        adapter = new MatchListAdapter(context, matchList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int position, long id){
                // 检测相亲角是否已开启
                if (!checkMatchOpen()) {
                    return;
                }
                // 打开交友信息详情
                startActivity(new Intent(context, MatchDetailActivity.class)
                        .putExtra("to_uid", matchList.get(position).getUid()));
            }
        });

        // 初始化数据
        if (!AppSettings.getInstance().isMatchHomeClick()) {
            homeNewText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新导航
     */
    private void updateTabs() {
        // Only the selected tab gets its indicator, the font color and bold; the other gets grey
        // and normal weight.
        if (recSelected) {
            homeIndicator.setVisibility(View.GONE);
            recIndicator.setVisibility(View.VISIBLE);
            recText.setTextColor(context.getResources().getColor(R.color.font));
            recText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            homeText.setTextColor(context.getResources().getColor(R.color.grey));
            homeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            homeIndicator.setVisibility(View.VISIBLE);
            recIndicator.setVisibility(View.GONE);
            recText.setTextColor(context.getResources().getColor(R.color.grey));
            recText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            homeText.setTextColor(context.getResources().getColor(R.color.font));
            homeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void onClick(View view) {
        // Every click goes through SendGuard first; when it returns true the whole click, tab
        // switches included, is ignored.
        if (SendGuard.check(this)){
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.ll_basic:
                startActivity(new Intent(context, MatchUpdateActivity.class));
                break;
            case R.id.ll_photo:
                startActivity(new Intent(context, MatchPhotoActivity.class));
                break;
            case R.id.ll_collect:
                startActivity(new Intent(context, MatchCollectActivity.class));
                break;
            case R.id.ll_visit:
                startActivity(new Intent(context, MatchVisitActivity.class));
                // The visitor badge is hidden as soon as the visitor list opens; the next
                // loadHomeStatus may show it again.
                visitNewText.setVisibility(View.GONE);
                break;
            case R.id.iv_setting:
                startActivity(new Intent(context, MatchSettingActivity.class));
                break;
            case R.id.tv_home:
                // Only the first tap on the home tab hides the marker and saves the flag.
                if (!AppSettings.getInstance().isMatchHomeClick()) {
                    homeNewText.setVisibility(View.GONE);
                    AppSettings.getInstance().setMatchHomeClick(true);
                }
                // 切换到主页列表
                if (recSelected) {
                    recSelected = false;
                    loadMatches(true);
                    updateTabs();
                }
                break;
            case R.id.tv_rec:
                if (!recSelected) {
                    recSelected = true;
                    loadMatches(true);
                    updateTabs();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_index_old);

        // 初始化界面组件信息
        initViews();

        // 加载交友列表
        loadMatches(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so that it does not point at a destroyed activity.
        instance = null;
    }

    @Override
    public void onResume() {
        // Reloads the home status each time the screen returns to the foreground, for example
        // after MatchSettingActivity closes.
        super.onResume();

        // 加载主页信息
        loadHomeStatus();
    }

    /**
     * 检测相亲角是否开启，未开启时提示去设置
     */
    public boolean checkMatchOpen() {
        // Any value other than 1, including the default 0 before loadHomeStatus answers, counts as
        // closed. The dialog's OK button goes to settings, and the method returns false so the
        // caller stops.
        if (matchStatus != 1) {
            ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    startActivity(new Intent(context, MatchSettingActivity.class));
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setContent("您已关闭恋爱相亲角", View.VISIBLE);
            dialog.setOkButton("去开启", View.VISIBLE);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * 加载交友列表
     */
    public void loadMatches(final boolean refresh) {
        // A refresh clears the list at once, resets the cursor and takes a new sequence number; a
        // pull-up keeps all three.
        if (refresh) {
            matchList.clear();
            lastId = 0;
            adapter.notifyDataSetChanged();
            requestSeq++;
        }
        // Example: a refresh raises requestSeq to 3 while a request with seq 2 is pending; the
        // response with seq 2 is then dropped at the check below.
        final int seq = requestSeq;
        HashMap<String, String> map = new HashMap<>();
        // Example: after a first page of 10 items whose last update_time is 500, the next pull-up
        // sends last_id=500 and load_count=10.
        map.put("last_id", "" + lastId);
        map.put("load_count", "" + matchList.size());
        // 最新与推荐
        if (recSelected) {
            map.put("is_home", "0");
        } else {
            map.put("is_home", "1");
        }
        final ApiClient api = new ApiClient(context);
        String url = "https://www.server.example/API/index.php?r=match/index";
        api.postUrl(map, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, message);

                        // The pull indicator is reset on failure too, so a failed pull does not
                        // stay stuck.
                        scrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            int returnCode = json.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                // The stale check runs only for success codes, and before the list
                                // is changed, so an old refresh cannot mix its items into a newer
                                // one.
                                if (seq != requestSeq) {
                                    return;
                                }
                                List<CpMatchInfo> list = JsonUtils.parseList(data.getString("match_list"), new CpMatchInfo());
                                int size = list.size();
                                if (size > 0) {
                                    matchList.addAll(list);
                                    // The cursor follows the last item in server order, so the
                                    // server must return entries ordered by update_time for paging
                                    // to continue.
                                    lastId = list.get(size - 1).getUpdate_time();
                                    adapter.notifyDataSetChanged();

                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // The "no more data" toast shows only when earlier pages
                                    // exist; an empty first page gets the empty view instead.
                                    if (matchList.size() > 0) {
                                        ToastUtil.showResource(context, R.string.no_more_data);
                                    }
                                    if (refresh) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // 列表为空时显示空页面
                                if (matchList.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂时没有相关用户信息");
                                    listView.setVisibility(View.GONE);
                                }
                            } else {
                                String returnInfo = json.getString("return_info");
                                ToastUtil.showText(context, returnInfo);
                            }
                        } catch (Exception error) {

                        }
                        // Ends the pull indicator's refreshing state after a success code, an
                        // error code or a caught parse error.
                        scrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

}
