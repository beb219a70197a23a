/*
 * Runs the match screen: a list of matched users in two modes, recommended and home, both loaded
 * from one endpoint, plus entry points to the match settings pages and a join button. onCreateView
 * builds the views, then asks for the first page and for the count of new visits. loadMatches
 * clears or appends depending on its flag, pages by lastId, and tags each request with loadSeq so
 * that only the newest success is applied. That reply also writes the static matchStatus and
 * checkStatus, which choose between the hint and content layouts and decide whether
 * checkProfileComplete lets clicks through or shows a dialog leading to MatchUpdateActivity. The
 * static instance points to the live fragment between initViews and onDestroy.
 */
package app.forum.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.activity.match.MatchIdentifyActivity;
import com.evtavia.mobile.activity.match.MatchPhotoActivity;
import com.evtavia.mobile.activity.match.MatchRequestActivity;
import com.evtavia.mobile.activity.match.MatchSettingActivity;
import com.evtavia.mobile.activity.match.MatchUpdateActivity;
import com.evtavia.mobile.activity.match.MatchVisitActivity;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 速配：推荐+首页
 */
public class ForumMatchFragment extends Fragment implements View.OnClickListener {
    public Context context;
    public static final String TAG = "ForumMatchFragment";
    /**
     * Set to this fragment in initViews and cleared to null in onDestroy(), so code reading it must allow
     * for null.
     */
    public static ForumMatchFragment instance;
    public LinearLayout contentLayout, hintLayout;
    public PageEmptyView emptyView;
    public com.handmark.pulltorefresh.library.PullToRefreshScrollView scrollView;
    public com.evtavia.mobile.view.ExpandableHeightListView listView;
    public ImageView settingButton;
    public TextView visitNewBadge, homeNewBadge;
    public TextView recTab, homeTab;
    public View recIndicator, homeIndicator;
    public boolean recMode = true;// 是否推荐模式，否则首页模式
    /**
     * Both statics are shared by every instance and written only by a successful loadMatches;
     * until then they stay 0, so checkProfileComplete shows its dialog for any gated action.
     */
    public static int matchStatus;// 为 0 时显示提示布局
    public static int checkStatus;// 为 0 或 2 时需先完善基本信息
    public List<CpMatchInfo> matches = new ArrayList<CpMatchInfo>();
    /**
     * Paging cursor sent as last_id: 0 on a fresh load, otherwise the update_time of the last
     * match received.
     */
    public int lastId;
    public MatchListAdapter matchAdapter;
    /**
     * Raised by each loadMatches call; a success callback whose captured number no longer matches
     * is ignored.
     */
    private int loadSeq;

    /**
     * 加入速配
     */
    private void checkOpenStatus() {
        // Sends no parameters; return_code 1000 reloads the list in the current mode, 1002 shows
        // return_info and opens MatchIdentifyActivity, any other code only shows return_info.
        HashMap<String, String> params = new HashMap<String, String>();
        ApiService api = new ApiClient(context);
        api.postUrl(params, "https://www.forum-app.example/API/index.php?r=match/statusOpen", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String msg) {
                // A failure here has no visible effect: the posted runnable is empty.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("return_code");
                            if (code == 1000) {
                                loadMatches(true);
                            } else if (code == 1002) {
                                ToastUtil.showToast(context, json.getString("return_info"));
                                Intent intent = new Intent(context, MatchIdentifyActivity.class);
                                getActivity().startActivity(intent);
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads visit_new from the match/home endpoint and passes it to the visit badge; failures
     * change nothing on screen.
     */
    private void loadVisitCount() {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiService api = new ApiClient(context);
        api.postUrl(params, "https://www.forum-app.example/API/index.php?r=match/home", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String msg) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("return_code");
                            if (code == 1000) {
                                JSONObject dataObj = new JSONObject(json.getString("data"));
                                // Routed through the static helper, which forwards to
                                // updateVisitBadge on the given fragment.
                                showVisitCount(ForumMatchFragment.this, dataObj.getInt("visit_new"));
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新推荐、首页的选项状态
     */
    private void updateTabs() {
        // Called after recMode changes: the active tab gets the indicator, the font colour and
        // bold text, the other tab grey and normal text.
        if (recMode) {// 推荐模式：推荐>首页
            homeIndicator.setVisibility(View.GONE);
            recIndicator.setVisibility(View.VISIBLE);
            recTab.setTextColor(context.getResources().getColor(R.color.font));
            recTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            homeTab.setTextColor(context.getResources().getColor(R.color.grey));
            homeTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {// 首页模式：首页>推荐
            homeIndicator.setVisibility(View.VISIBLE);
            recIndicator.setVisibility(View.GONE);
            recTab.setTextColor(context.getResources().getColor(R.color.grey));
            recTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            homeTab.setTextColor(context.getResources().getColor(R.color.font));
            homeTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    // 目前策略：有未查看的就显示小红点
    public static void showVisitCount(ForumMatchFragment fragment, int visit_new) {
        fragment.updateVisitBadge(visit_new);
    }

    private void initViews(View v) {
        context = getActivity();
        AppSettings.init(context);
        // Published here and cleared in onDestroy, so the field is non-null only while this
        // fragment's views exist.
        instance = this;
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
        hintLayout = (LinearLayout) v.findViewById(R.id.ll_hint);
        emptyView = (PageEmptyView) v.findViewById(R.id.pg_view);
        scrollView = (PullToRefreshScrollView) v.findViewById(R.id.scroll_wrap);
        listView = (com.evtavia.mobile.view.ExpandableHeightListView) v.findViewById(R.id.list_view);
        settingButton = (ImageView) v.findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(this);
        visitNewBadge = (TextView) v.findViewById(R.id.tv_visit_new);
        homeNewBadge = (TextView) v.findViewById(R.id.tv_home_new);
        recTab = (TextView) v.findViewById(R.id.tv_rec);
        homeTab = (TextView) v.findViewById(R.id.tv_home);
        recIndicator = v.findViewById(R.id.view_rec);
        homeIndicator = v.findViewById(R.id.view_home);
        v.findViewById(R.id.ll_basic).setOnClickListener(this);
        v.findViewById(R.id.ll_photo).setOnClickListener(this);
        v.findViewById(R.id.ll_collect).setOnClickListener(this);
        v.findViewById(R.id.ll_visit).setOnClickListener(this);
        v.findViewById(R.id.tv_home).setOnClickListener(this);
        v.findViewById(R.id.tv_rec).setOnClickListener(this);
        v.findViewById(R.id.btn_join).setOnClickListener(this);
        listView.setExpanded(true);
        // Both pull directions are enabled. onPullUpToRefresh() appends the next page but only when the profile is
        // complete, while onPullDownToRefresh() always reloads from the start.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-up is gated by checkProfileComplete; pull-down reloads from the first page in the
        // current mode.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!checkProfileComplete()) {
                    // The request is skipped here, but onRefreshComplete() is still called, just as every request
                    // path calls it when it finishes.
                    scrollView.onRefreshComplete();
                    return;
                }
                loadMatches(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMatches(true);
            }
        });
        // The adapter holds the matches list itself, so loadMatches only mutates that list and
        // notifies.
        matchAdapter = new MatchListAdapter(context, matches);
        listView.setAdapter(matchAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a user's detail is gated like most actions; the tapped match's uid goes
                // along as to_uid.
                if (!checkProfileComplete()) {
                    return;
                }
                startActivity(new Intent(context, MatchDetailActivity.class).putExtra("to_uid", matches.get(position).getUid()));
            }
        });
        // The badge on the home tab stays until AppSettings reports the home tab was clicked,
        // which onClick records on the first click.
        if (!AppSettings.getInstance().isMatchHomeClick()) {
            homeNewBadge.setVisibility(View.VISIBLE);
        }
    }

    private void updateVisitBadge(int visit_new) {
        // Only exactly 0 hides the badge; any other value, negative included, shows it.
        if (visit_new == 0) {
            visitNewBadge.setVisibility(View.GONE);
        } else {
            visitNewBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With refresh true the list is emptied and redrawn at once and lastId is reset, so the
     * request fetches the first page of the current mode; with false it appends after lastId.
     */
    public void loadMatches(final boolean refresh) {
        if (refresh) {
            matches.clear();
            matchAdapter.notifyDataSetChanged();
            lastId = 0;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("last_id", lastId + "");
        // Tells the server how many matches are already shown: 0 after a refresh, 20 after two
        // pages of 10.
        params.put("load_count", matches.size() + "");
        // is_home is 0 in recommended mode and 1 in home mode.
        if (recMode) {
            params.put("is_home", "0");
        } else {
            params.put("is_home", "1");
        }
        // Example: a tab switch during a pending load makes seq 2; when the reply for seq 1
        // arrives it is dropped, and only the reply for seq 2 fills the list.
        final int seq = ++loadSeq;
        ApiService api = new ApiClient(context);
        api.postUrl(params, "https://www.forum-app.example/API/index.php?r=match/index", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String msg) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, msg);
                        // The failure path neither checks the sequence number nor restores the
                        // list, but it always ends the pull animation.
                        scrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale reply returns here before reaching onRefreshComplete, leaving
                        // the newer request to end the animation.
                        if (seq != loadSeq) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("return_code");
                            if (code == 1000) {
                                JSONObject dataObj = new JSONObject(json.getString("data"));
                                matchStatus = dataObj.getInt("status");
                                checkStatus = dataObj.getInt("check_status");
                                // Status 0 shows the hint layout with the join button instead of
                                // the list; the list data is left unchanged.
                                if (matchStatus == 0) {
                                    contentLayout.setVisibility(View.GONE);
                                    hintLayout.setVisibility(View.VISIBLE);
                                } else {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    hintLayout.setVisibility(View.GONE);
                                    List<CpMatchInfo> list = JsonUtils.parseList(dataObj.getString("match_list"), new CpMatchInfo());
                                    if (list.size() > 0) {
                                        matches.addAll(list);
                                        // The cursor moves only on a non-empty page, so an empty
                                        // reply leaves the next request identical.
                                        lastId = list.get(list.size() - 1).getUpdate_time();
                                        matchAdapter.notifyDataSetChanged();
                                        emptyView.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                    } else {
                                        // An empty page after earlier data means paging has
                                        // reached the end, which is reported by a toast.
                                        if (matches.size() > 0) {
                                            ToastUtil.showToastRes(context, R.string.no_more_data);
                                        }
                                        if (refresh) {
                                            matchAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Checked after both branches, so an empty first page or a
                                    // cleared list switches to the empty view.
                                    if (matches.size() == 0) {// 空列表页面
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "暂时没有相关用户信息");
                                        listView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Reached after a success of any code and after a parse error, so the pull
                        // animation always ends for the current request.
                        scrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 仅非加入点击时检验资料完整性
     */
    @Override
    public void onClick(View v) {
        // Joining is the one action allowed before the profile is complete.
        if (v.getId() == R.id.btn_join) {// 加入速配
            checkOpenStatus();
            return;
        }
        if (!checkProfileComplete()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_setting://设置
                startActivity(new Intent(context, MatchSettingActivity.class));
                break;
            case R.id.ll_basic://完善基本信息
                startActivity(new Intent(context, MatchUpdateActivity.class));
                break;
            case R.id.ll_photo://照片
                startActivity(new Intent(context, MatchPhotoActivity.class));
                break;
            case R.id.ll_collect://请求
                startActivity(new Intent(context, MatchRequestActivity.class));
                break;
            case R.id.ll_visit://查看记录
                startActivity(new Intent(context, MatchVisitActivity.class));
                // Hides the badge right away, without waiting for a new visit count.
                visitNewBadge.setVisibility(View.GONE);
                break;
            case R.id.tv_rec://推荐
                // Tapping the active tab does nothing; switching reloads from the first page and
                // then restyles the tabs.
                if (!recMode) {
                    recMode = true;
                    loadMatches(true);
                    updateTabs();
                }
                break;
            case R.id.tv_home://首页
                // The first home tab click clears its badge and records the click in AppSettings,
                // so the badge does not return in initViews.
                if (!AppSettings.getInstance().isMatchHomeClick()) {
                    homeNewBadge.setVisibility(View.GONE);
                    AppSettings.getInstance().setMatchHomeClick(true);
                }
                if (recMode) {
                    recMode = false;
                    loadMatches(true);
                    updateTabs();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when checkStatus is neither 0 nor 2, e.g. 1; for 0 or 2 it shows a dialog whose
     * OK button opens MatchUpdateActivity, and returns false so the caller stops.
     */
    public boolean checkProfileComplete() {
        if (checkStatus != 0 && checkStatus != 2) {
            return true;
        }
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                startActivity(new Intent(context, MatchUpdateActivity.class));
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setTitleText("您还没有完善基本信息", 0);
        dialog.setOkButton("去完善", 0);
        dialog.show();
        return false;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_match, container, false);
        initViews(view);
        // The first page and the visit count are requested as soon as the views exist, in
        // parallel.
        loadMatches(true);
        loadVisitCount();
        return view;
    }
}
