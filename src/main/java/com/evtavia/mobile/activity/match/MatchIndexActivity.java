/*
 * Shows a paged list of match candidates under two tabs, recommended and home, with
 * pull-to-refresh and a visitor badge. The tab flag isRecTab picks the is_home value that
 * loadMatches sends. On a reset, loadMatches clears matches and starts a new load generation, so
 * late replies from a replaced tab or refresh are dropped. Each successful list reply stores
 * check_status in the static checkStatus, which checkProfileComplete reads to gate clicks, item
 * taps and paging. fetchVisitNew runs on each resume and toggles the visitor badge through
 * setVisitNewBadge.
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

import app.activity.MainActivity2;
import app.adapter.MatchListAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.ConfirmDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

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

public class MatchIndexActivity extends MainActivity2 implements View.OnClickListener {
    public static final String TAG = "ForumMatchFragment";
    public Context context;
    /**
     * Static handle to the live instance, set in initViews and cleared to null in onDestroy.
     */
    public static MatchIndexActivity current;
    /**
     * True selects the recommended tab and sends is_home=0; false selects the home tab and sends
     * is_home=1.
     */
    public boolean isRecTab = true;
    public ImageView settingIcon;
    public PageEmptyView emptyView;
    public TextView visitNewView, homeNewView, recTab, homeTab;
    public View recIndicator, homeIndicator;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public MatchListAdapter adapter;
    /**
     * Shared with the adapter, so every change here must be followed by notifyDataSetChanged on
     * the UI thread.
     */
    public List<CpMatchInfo> matches = new ArrayList<>();
    /**
     * Paging cursor, sent as last_id: 0 after a reset, otherwise the update time of the last match
     * received.
     */
    public int lastId;
    // Incremented on every reset load; responses from an earlier generation are dropped.
    private int loadSeq;
    /**
     * Static and written only by a successful list reply. It starts at 0, so until the first reply
     * lands, checkProfileComplete blocks actions and shows the prompt dialog.
     */
    public static int checkStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_index);
        // initViews must run first because it creates the adapter that loadMatches notifies on a
        // reset.
        initViews();
        loadMatches(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it does not keep pointing at a destroyed activity.
        current = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the visitor badge is refetched after leaving
        // MatchVisitActivity or any other screen.
        fetchVisitNew();
    }

    @Override
    public void onClick(View v) {
        // Every click, including tab switches and settings, is blocked while checkProfileComplete
        // returns false; that method shows its own dialog in that case.
        if (!checkProfileComplete()) return;

        switch (v.getId()) {
            case R.id.ll_basic:
                startActivity(new Intent(context, MatchUpdateActivity.class));
                break;
            case R.id.ll_photo:
                startActivity(new Intent(context, MatchPhotoActivity.class));
                break;
            case R.id.ll_collect:
                startActivity(new Intent(context, MatchRequestActivity.class));
                break;
            case R.id.ll_visit:
                startActivity(new Intent(context, MatchVisitActivity.class));
                // Hides the badge locally at once; the next onResume fetch sets it again from the
                // server count.
                visitNewView.setVisibility(View.GONE);
                break;
            case R.id.iv_setting:  // 打开设置界面
                startActivity(new Intent(context, MatchSettingActivity.class));
                break;
            case R.id.tv_home:
                // Only the first home-tab click clears the badge and persists the flag, so the
                // badge stays hidden on later launches.
                if (!AppSettings.getInstance().isMatchHomeClick()) {
                    homeNewView.setVisibility(View.GONE);
                    AppSettings.getInstance().setMatchHomeClick(true);   // 已经点击过一次
                }
                if (isRecTab) {
                    // The flag is flipped before loadMatches because the request reads isRecTab
                    // for is_home; tapping the tab that is already active does nothing.
                    isRecTab = false;
                    loadMatches(true);
                    updateTabs();
                }
                break;
            case R.id.tv_rec:
                if (!isRecTab) {
                    isRecTab = true;
                    loadMatches(true);
                    updateTabs();
                }
                break;
        }
    }

    private void initViews() {
        // context must be set before AppSettings.init and the adapter, which both receive it.
        context = this;
        AppSettings.init(context);
        current = this;
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        settingIcon = (ImageView) findViewById(R.id.iv_setting);
        visitNewView = (TextView) findViewById(R.id.tv_visit_new);
        homeNewView = (TextView) findViewById(R.id.tv_home_new);
        recTab = (TextView) findViewById(R.id.tv_rec);
        homeTab = (TextView) findViewById(R.id.tv_home);
        recIndicator = findViewById(R.id.view_rec);
        homeIndicator = findViewById(R.id.view_home);
        findViewById(R.id.ll_basic).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_visit).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        findViewById(R.id.tv_rec).setOnClickListener(this);
        settingIcon.setOnClickListener(this);

        listView.setExpanded(true);

        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // No load starts on this path, so the refresh indicator is closed here directly;
                // otherwise it would keep spinning. Pull-down is not gated and always reloads.
                if (!checkProfileComplete()) {
                    refreshLayout.onRefreshComplete();
                    return;
                }
                loadMatches(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMatches(true);
            }
        });

        // The adapter holds the same matches list instance, so loadMatches updates it in place.
        adapter = new MatchListAdapter(context, matches);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!checkProfileComplete()) return;

                // position indexes matches directly, and the chosen match's uid travels as the
                // to_uid extra.
                startActivity(new Intent(context, MatchDetailActivity.class).putExtra("to_uid", matches.get(position).getUid()));
            }
        });

        if (!AppSettings.getInstance().isMatchHomeClick()) {  // 尚未点击过该标签，则显示提示标识
            homeNewView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the active tab with its indicator, the font colour and bold text, and greys the
     * other tab; call this after isRecTab changes.
     */
    private void updateTabs() {
        if (isRecTab) {
            homeIndicator.setVisibility(View.GONE);
            recIndicator.setVisibility(View.VISIBLE);
            recTab.setTextColor(context.getResources().getColor(R.color.font));
            recTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            homeTab.setTextColor(context.getResources().getColor(R.color.grey));
            homeTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            homeIndicator.setVisibility(View.VISIBLE);
            recIndicator.setVisibility(View.GONE);
            recTab.setTextColor(context.getResources().getColor(R.color.grey));
            recTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            homeTab.setTextColor(context.getResources().getColor(R.color.font));
            homeTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    // 访客是否有更新
    private void fetchVisitNew() {
        // Sends no parameters; only the visit_new count from the reply is used.
        HashMap<String, String> params = new HashMap<>();

        ApiService api = new ApiClient(context);
        api.postUrl(params, "https://www.app.example/API/index.php?r=match/home", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            // Only return_code 1000 is applied. Any other code shows return_info
                            // as a toast, and parse errors are ignored, leaving the badge as it
                            // was.
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                setVisitNewBadge(MatchIndexActivity.this, data.getInt("visit_new"));
                            } else {
                                ToastUtil.showMessage(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // A failure leaves the badge unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Static entry point that forwards to the instance; activity is dereferenced directly, so it
     * must be non-null.
     */
    public static void setVisitNewBadge(MatchIndexActivity activity,int badge) {
        activity.setVisitNewVisible(badge);
    }

    private void setVisitNewVisible(int count) {
        // Zero hides the badge, and any other value, negative included, shows it. For example,
        // visit_new=3 shows the badge and 0 hides it.
        if (count == 0) {
            visitNewView.setVisibility(View.GONE);
        } else {
            visitNewView.setVisibility(View.VISIBLE);
        }
    }

    // 判断个人基本信息是否填写完整，若未完整填写需要先完善基本信息，才能进一步操作
    public boolean checkProfileComplete() {
        // Status 0 or 2 blocks the action and offers to open MatchUpdateActivity; any other value
        // lets it through. The method returns false whenever the dialog is shown, so callers stop
        // there.
        if (checkStatus == 0 || checkStatus == 2) {
            ConfirmDialog dlg = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    startActivity(new Intent(context, MatchUpdateActivity.class));
                }

                @Override
                public void onCancel() {

                }
            });

            dlg.setTitleText("您还没有完善基本信息", View.VISIBLE);
            dlg.setOkButton("去完善", View.VISIBLE);
            dlg.show();

            return false;
        }
        return true;
    }

    // 加载用户匹配信息
    public void loadMatches(final boolean reset) {
        // reset list
        if (reset) {
            // A reset empties the list and redraws it at once, before the reply arrives.
            matches.clear();
            lastId = 0;
            adapter.notifyDataSetChanged();
        }
        // Appends reuse the current generation, so a page request made before a tab switch is also
        // dropped. For example, a tab load gets seq 1, switching tabs makes loadSeq 2, and a late
        // reply carrying 1 is ignored.
        final int seq = reset ? ++loadSeq : loadSeq;

        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", "" + lastId);
        // load_count is the number of matches already shown (0 after a reset) and is sent
        // alongside last_id as the paging position.
        params.put("load_count", "" + matches.size());
        if(isRecTab) params.put("is_home", "0");
        else params.put("is_home", "1");

        ApiService api = new ApiClient(context);
        api.postUrl(params, "https://www.app.example/API/index.php?r=match/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale reply returns here before touching matches, lastId or the views.
                        if (seq != loadSeq) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                // Refreshed on every successful reply, so completing the profile
                                // elsewhere unblocks actions after the next load.
                                checkStatus = data.getInt("check_status");
                                List<CpMatchInfo> list = JsonUtils.parseList(data.getString("match_list"), new CpMatchInfo());

                                if (list.size() > 0) {
                                    matches.addAll(list);
                                    // The cursor moves to the last item's update time. For a page
                                    // ending with update time 1700, the next append sends
                                    // last_id=1700.
                                    lastId = list.get(list.size()-1).getUpdate_time();
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // The no-more-data toast appears only when an empty page
                                    // follows earlier results. On a reset, the adapter is redrawn
                                    // to show the cleared list.
                                    if (matches.size() > 0)
                                        ToastUtil.showResMessage(context, R.string.no_more_data);
                                    if(reset) adapter.notifyDataSetChanged();
                                }

                                if (matches.size() == 0) {  // 此时没有内容
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂时没有相关用户信息");
                                    listView.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil.showMessage(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // onRefreshComplete() runs after every success response, including non-1000 codes and
                        // parse errors.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the client's failure message and closes the refresh indicator; the
                        // list keeps its current contents, so a failed reset leaves it empty.
                        ToastUtil.showMessage(context, msg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }
}
