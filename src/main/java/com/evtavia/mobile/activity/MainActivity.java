package com.evtavia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.main.fragment.MallHomeFragment2;
import app.ui.main.AgentFragment;
import app.ui.main.BusinessFragment;
import app.ui.main.CompanyFragment;
import app.ui.main.ComplainFragment;
import app.ui.main.ConversationFragment;
import app.ui.main.DevelopFragment;
import app.ui.main.ForumFragment;
import app.ui.main.InternalRecommendFragment;
import app.ui.main.JobListFragment;
import app.ui.main.JoiningListFragment;
import app.ui.main.MyFragment;
import app.ui.main.ServiceFragment;
import app.ui.main.TaskFragment;
import app.ui.main.TrainingFragment;
import app.util.DensityUtil;
import app.util.Navigator;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.message.NotificationListActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The main screen: one page per main fragment, switched by the tab bar at the bottom. Pages are
 * created on first use and then shown and hidden. It keeps the unread badge of the message tab
 * and passes city and circle choices started by its pages back to them.
 */
public class MainActivity extends MainActivity2 implements View.OnClickListener {

    // Set in onCreate and cleared in onDestroy.
    public static MainActivity instance;

    public static final int TAB_JOB = 0;
    public static final int TAB_FORUM = 1;
    public static final int TAB_MALL = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_MY = 4;
    public static final int TAB_SERVICE = 5;
    public static final int TAB_COMPANY = 6;
    public static final int TAB_COMPLAIN = 7;
    public static final int TAB_JOINING = 8;
    public static final int TAB_NEITUI = 9;
    public static final int TAB_TASK = 10;
    public static final int TAB_TRAINING = 11;
    public static final int TAB_BUSINESS = 12;
    public static final int TAB_DEVELOP = 13;
    public static final int TAB_AGENT = 14;

    public static final String[] TAB_TITLES = {"招聘", "社区", "商城", "消息", "我的", "服务", "企业", "投诉",
            "加盟", "内推", "任务", "培训", "业务", "拓展", "经纪人"};

    // CircleMateFragment starts the circle search with this code to pick a circle to join.
    public static final int REQUEST_JOIN_CIRCLE = 10302;

    public static final int COLOR_TAB = Color.parseColor("#999999");
    public static final int COLOR_TAB_SELECTED = Color.parseColor("#FF6633");

    public Fragment[] pages = new Fragment[TAB_TITLES.length];
    public TextView[] tabViews = new TextView[TAB_TITLES.length];
    public TextView messageBadge;
    public int currentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        initTabs();

        int tab = TAB_JOB;
        if (savedInstanceState != null) {
            // Pages the system restored are taken over instead of being created again.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < pages.length; i++) {
                pages[i] = fm.findFragmentByTag(pageTag(i));
                if (pages[i] != null) {
                    ft.hide(pages[i]);
                }
            }
            ft.commitAllowingStateLoss();
            tab = savedInstanceState.getInt("current_tab", TAB_JOB);
        }
        showTab(tab);
        updateUnreadBadge();
        openNode(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openNode(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchUnreadCounts();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private static String pageTag(int index) {
        return "main_page_" + index;
    }

    private void initTabs() {
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.ll_tabs);
        int padH = DensityUtil.dp2px(this, 16);
        int padV = DensityUtil.dp2px(this, 12);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            FrameLayout item = new FrameLayout(this);
            item.setTag(i);
            item.setOnClickListener(this);

            TextView title = new TextView(this);
            title.setText(TAB_TITLES[i]);
            title.setTextSize(15);
            title.setTextColor(COLOR_TAB);
            title.setGravity(Gravity.CENTER);
            title.setPadding(padH, padV, padH, padV);
            item.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            tabViews[i] = title;

            if (i == TAB_MESSAGE) {
                messageBadge = new TextView(this);
                messageBadge.setTextSize(10);
                messageBadge.setTextColor(Color.WHITE);
                messageBadge.setGravity(Gravity.CENTER);
                messageBadge.setMinWidth(DensityUtil.dp2px(this, 16));
                messageBadge.setPadding(DensityUtil.dp2px(this, 4), 0, DensityUtil.dp2px(this, 4), 0);
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.parseColor("#F44336"));
                background.setCornerRadius(DensityUtil.dp2px(this, 8));
                messageBadge.setBackground(background);
                messageBadge.setVisibility(View.GONE);
                item.addView(messageBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }

            tabBar.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private Fragment createPage(int index) {
        switch (index) {
            case TAB_FORUM:
                return new ForumFragment();
            case TAB_MALL:
                return new MallHomeFragment2();
            case TAB_MESSAGE:
                return new ConversationFragment();
            case TAB_MY:
                return new MyFragment();
            case TAB_SERVICE:
                return new ServiceFragment();
            case TAB_COMPANY:
                return new CompanyFragment();
            case TAB_COMPLAIN:
                return new ComplainFragment();
            case TAB_JOINING:
                return new JoiningListFragment();
            case TAB_NEITUI:
                return new InternalRecommendFragment();
            case TAB_TASK:
                return new TaskFragment();
            case TAB_TRAINING:
                return new TrainingFragment();
            case TAB_BUSINESS:
                return new BusinessFragment();
            case TAB_DEVELOP:
                return new DevelopFragment();
            case TAB_AGENT:
                return new AgentFragment();
            default:
                return new JobListFragment();
        }
    }

    /**
     * Hides the current page and shows the page of the given tab, creating it on first use.
     */
    public void showTab(int index) {
        if (index < 0 || index >= pages.length || index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && pages[currentTab] != null) {
            ft.hide(pages[currentTab]);
            if (pages[currentTab] instanceof ForumFragment) {
                ((ForumFragment) pages[currentTab]).onVisibilityChanged(false);
            }
        }
        if (pages[index] == null) {
            pages[index] = createPage(index);
            ft.add(R.id.fl_content, pages[index], pageTag(index));
        } else {
            ft.show(pages[index]);
            if (pages[index] instanceof ForumFragment) {
                ((ForumFragment) pages[index]).onVisibilityChanged(true);
            }
        }
        ft.commitAllowingStateLoss();

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == index ? COLOR_TAB_SELECTED : COLOR_TAB);
        }
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            showTab((Integer) tag);
        }
    }

    /**
     * Opens the node a web page linked to (WxJumpBridgeActivity passes is_from_h5, node_type and
     * node_id). Node types are those of the notifications; a post opens its detail page.
     */
    private void openNode(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("is_from_h5", false)) {
            return;
        }
        int nodeType = intent.getIntExtra("node_type", 0);
        int nodeId = intent.getIntExtra("node_id", 0);
        // Handled once, so a recreated screen does not open it again.
        intent.removeExtra("is_from_h5");
        if (nodeType == NotificationListActivity.NODE_TYPE_POST) {
            Navigator.openForumPost(this, nodeId);
        }
    }

    /**
     * Shows the unread total (messages and notifications) on the message tab, and the counts on
     * the pages that show them.
     */
    public void updateUnreadBadge() {
        YMApplication app = YMApplication.getInstance();
        int total = app.getMessageUnreadNum() + app.getNotiUnreadNum();
        if (total > 0) {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText(total > 99 ? "99+" : "" + total);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
        if (ConversationFragment.instance != null) {
            ConversationFragment.instance.updateNotiCount();
        }
        if (ForumFragment.instance != null) {
            ForumFragment.instance.updateMsgNum();
        }
    }

    /**
     * Redraws the badges after a page changed the stored counts.
     */
    public void refreshUnreadCount() {
        updateUnreadBadge();
    }

    /**
     * A conversation page finished loading; the server's counts may have changed.
     */
    public void onConversationsLoaded() {
        fetchUnreadCounts();
    }

    /**
     * Asks the server for the unread counts (msg_num: private messages, noti_num: notifications),
     * stores them and redraws the badges.
     */
    public void fetchUnreadCounts() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(this).postUrl(params, ApiEndpoints.MESSAGE_UNREAD_NUM, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                YMApplication.getInstance().setMessageUnreadNum(data.getInt("msg_num"));
                                YMApplication.getInstance().setNotiUnreadNum(data.getInt("noti_num"));
                                updateUnreadBadge();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * Refreshes the followed-circle page of the forum after a circle was followed or unfollowed.
     */
    public void refreshServiceFragment() {
        ForumFragment forum = ForumFragment.instance;
        if (forum != null && forum.circleFragment != null && forum.circleFragment.getView() != null) {
            forum.circleFragment.refreshData();
        }
    }

    /**
     * Pages start the city chooser and the circle search through this activity; their results are
     * handed back to the page that asked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String cityCode = data.getStringExtra("city_code");
        String cityName = data.getStringExtra("city_name");
        switch (requestCode) {
            case JobListFragment.REQUEST_CITY:
                if (pages[TAB_JOB] != null) {
                    ((JobListFragment) pages[TAB_JOB]).changeCity(cityCode, cityName);
                }
                break;
            case JoiningListFragment.REQUEST_CITY:
                if (pages[TAB_JOINING] != null) {
                    ((JoiningListFragment) pages[TAB_JOINING]).changeCity(cityCode, cityName);
                }
                break;
            case CompanyFragment.REQUEST_CODE_CITY:
                if (pages[TAB_COMPANY] != null) {
                    ((CompanyFragment) pages[TAB_COMPANY]).setCity(cityCode, cityName);
                }
                break;
            case REQUEST_JOIN_CIRCLE:
                if (ForumFragment.instance != null) {
                    ForumFragment.instance.forwardToMate(data.getIntExtra("circle_id", 0), data.getStringExtra("circle_name"));
                }
                break;
        }
    }
}
