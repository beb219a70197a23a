/*
 * Hosts three child pages in a ViewPager under a row of tab headers and keeps the highlighted
 * header in step with the page shown. currentTab is the shared state. Header clicks set it before
 * moving the pager, and a swipe is picked up in ForumPagerAdapter.finishUpdate, which copies the
 * pager position back into it. Both paths call updateTabs to restyle the headers and start the
 * chosen child's one-time load. Badges come from the app-wide message count and from a postNum
 * request. The static instance lets other code forward calls to the child pages while the fragment
 * exists.
 */
package app.ui.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ResultCallback;
import app.forum.detail.CircleMateFragment;
import app.forum.detail.ForumFollowFragment;
import app.forum.detail.ForumSquareFragment;
import app.util.Navigator;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.activity.message.NotificationListActivity;
import com.evtavia.mobile.activity.my.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks on the tab wrappers, the notice and profile icons, and the publish button through
 * one switch on view id.
 */
public class ForumFragment extends Fragment implements View.OnClickListener {

    public Context context;
    public RelativeLayout mateTabWrap;
    public RelativeLayout forumTabWrap;
    public RelativeLayout matchTabWrap;
    public RelativeLayout circleTabWrap;
    /**
     * Filled by setupPager in a fixed order: index 0 is circleFragment, 1 is forumFragment and 2
     * is mateFragment. currentTab values index into this list.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public ForumSquareFragment forumFragment;
    public CircleMateFragment mateFragment;
    public ForumFollowFragment circleFragment;

    public TextView mateTab;
    public TextView forumTab;
    public TextView matchTab;
    public TextView circleTab;

    public TextView msgNum;
    public TextView mateNum;
    public TextView circleNum;

    public View mateLine;
    public View forumLine;
    public View matchLine;
    public View circleLine;
    public RelativeLayout publishWrap;

    /**
     * Starts at 1, so the pager first opens on forumFragment.
     */
    public int currentTab = 1;

    /**
     * Set in initViews and cleared in onDestroy, so it is non-null only between those two calls. Readers
     * must null-check it.
     */
    public static ForumFragment instance;
    public ForumPagerAdapter pagerAdapter;

    public ViewPager pager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field stops other code from reaching this fragment through instance
        // after it is destroyed.
        instance = null;
    }

    private void initViews(View v) {
        context = getActivity();
        // instance is published here, before setupPager creates the child fragments. So
        // forwardToMate and refreshMateList null-check mateFragment.
        instance = this;

        msgNum = (TextView) v.findViewById(R.id.tv_msg_num);
        mateTab = (TextView) v.findViewById(R.id.tv_tab_mate);
        forumTab = (TextView) v.findViewById(R.id.tv_tab_forum);
        matchTab = (TextView) v.findViewById(R.id.tv_tab_match);
        circleTab = (TextView) v.findViewById(R.id.tv_tab_circle);

        mateNum = (TextView) v.findViewById(R.id.tv_mate_num);
        circleNum = (TextView) v.findViewById(R.id.tv_circle_num);

        mateTabWrap = (RelativeLayout) v.findViewById(R.id.wrap_tab_mate);
        forumTabWrap = (RelativeLayout) v.findViewById(R.id.wrap_tab_forum);
        matchTabWrap = (RelativeLayout) v.findViewById(R.id.wrap_tab_match);
        circleTabWrap = (RelativeLayout) v.findViewById(R.id.wrap_tab_circle);

        mateLine = v.findViewById(R.id.view_mate);
        forumLine = v.findViewById(R.id.view_forum);
        matchLine = v.findViewById(R.id.view_match);
        circleLine = v.findViewById(R.id.view_circle);

        pager = (ViewPager) v.findViewById(R.id.viewpager);

        mateTabWrap.setOnClickListener(this);
        forumTabWrap.setOnClickListener(this);
        matchTabWrap.setOnClickListener(this);
        circleTabWrap.setOnClickListener(this);

        publishWrap = (RelativeLayout) v.findViewById(R.id.rl_publish);
        publishWrap.setOnClickListener(this);

        v.findViewById(R.id.rl_notice).setOnClickListener(this);
        v.findViewById(R.id.iv_my).setOnClickListener(this);

        // Both badge sources need msgNum, mateNum and circleNum, which are bound just above.
        updateMsgNum();
        loadPostNum();
    }

    private void loadPostNum() {
        HashMap<String, String> postParams = new HashMap<>();
        ApiClient client = new ApiClient(context);
        // No parameters are sent. The two counts come back in the response's data object.
        client.postUrl(postParams, "https://www.service.example/API/index.php?r=forum/postNum", new ResultCallback<String>() {
            @Override
            public void onFailure(String status, final String msg) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, msg);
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
                            // As in the other fragments, only return_code 1000 is parsed. Any
                            // other code shows return_info.
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));

                                int mateCount = data.getInt("mate_count");
                                int followCount = data.getInt("follow_count");

                                // Arguments go follow count first, then mate count, matching
                                // setCounts.
                                setCounts(followCount, mateCount);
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
     * Reads the count held by the application object and must run after initViews has bound
     * msgNum. A count of 0 or less hides the badge, while 5 shows "5". There is no 99+ cap here,
     * so 150 shows "150".
     */
    public void updateMsgNum() {
        int num = YMApplication.getInstance().getMsgNum();
        if (num > 0) {
            msgNum.setVisibility(View.VISIBLE);
            msgNum.setText("" + num);
        } else {
            msgNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until setupPager has created mateFragment.
     */
    public void forwardToMate(int role, String notice) {
        if (mateFragment != null) {
            mateFragment.showJoinDialog(role, notice);
        }
    }

    public void refreshMateList() {
        if (mateFragment != null) {
            mateFragment.refresh();
        }
    }

    /**
     * When hidden, the square page is reloaded. When shown, the follow page refreshes its data.
     * Each call is skipped if setupPager has not run yet.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            if (forumFragment != null) {
                forumFragment.reload();
            }
        }

        if (visible && circleFragment != null) {
            circleFragment.refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_my:
                startActivity(new Intent(context, MyActivity.class));
                break;
            case R.id.rl_notice:
                startActivity(new Intent(context, NotificationListActivity.class));
                break;
            case R.id.rl_publish:
                // A true result ends the click without opening the topic list.
                if (Navigator.ensureProfileComplete(getActivity())) {
                    return;
                }
                // The topic list without a mode opens the square publish screen with the picked topic.
                startActivity(new Intent(context, ForumTopicListActivity.class));
                break;
            case R.id.wrap_tab_mate:
                // currentTab is set before setCurrentItem, so when finishUpdate then sees the
                // pager on the same index it returns early. updateTabs therefore runs once, and
                // onActivityResult is not sent for a header tap.
                if (currentTab != 2) {
                    currentTab = 2;
                    updateTabs();
                    pager.setCurrentItem(currentTab, true);
                }
                break;
            case R.id.wrap_tab_circle:
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTabs();
                    pager.setCurrentItem(currentTab, true);
                }
                break;
            case R.id.wrap_tab_forum:
                if (currentTab != 1) {
                    currentTab = 1;
                    updateTabs();
                    pager.setCurrentItem(currentTab, true);
                }
                break;
        }
    }

    private void hideCircleNum() {
        circleNum.setVisibility(View.GONE);
    }

    private void hideMateNum() {
        mateNum.setVisibility(View.GONE);
    }

    /**
     * Each badge is hidden for zero or negative counts and capped at "99+". For example, 7 shows
     * "7" and 120 shows "99+".
     */
    private void setCounts(int followCount, int mateCount) {
        if (followCount > 0) {
            circleNum.setVisibility(View.VISIBLE);
            if (followCount > 99) {
                circleNum.setText("99+");
            } else {
                circleNum.setText("" + followCount);
            }
        } else {
            circleNum.setVisibility(View.GONE);
        }

        if (mateCount > 0) {
            mateNum.setVisibility(View.VISIBLE);
            if (mateCount > 99) {
                mateNum.setText("99+");
            } else {
                mateNum.setText("" + mateCount);
            }
        } else {
            mateNum.setVisibility(View.GONE);
        }
    }

    /**
     * The add order fixes the index mapping that currentTab relies on. With three pages, an
     * offscreen limit of 3 keeps every page alive whichever one is shown.
     */
    private void setupPager() {
        mateFragment = new CircleMateFragment();
        forumFragment = new ForumSquareFragment();
        circleFragment = new ForumFollowFragment();

        fragments.add(circleFragment);
        fragments.add(forumFragment);
        fragments.add(mateFragment);

        pagerAdapter = new ForumPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(3);
        // currentTab already equals the pager position here, so finishUpdate returns early and
        // updateTabs is not run for the first page.
        pager.setCurrentItem(currentTab, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_forum, container, false);

        // initViews must come first, because setupPager uses the pager field it binds.
        initViews(view);
        setupPager();

        return view;
    }

    public void onPageChanged(int position) {
    }

    /**
     * Resets the three headers to grey with no underline, then highlights only currentTab.
     * Choosing page 0 or 2 also hides that page's badge and triggers its one-time load.
     * publishWrap is hidden for every page.
     */
    private void updateTabs() {
        forumLine.setVisibility(View.GONE);
        mateLine.setVisibility(View.GONE);
        circleLine.setVisibility(View.GONE);

        forumTab.setTextColor(context.getResources().getColor(R.color.grey));
        mateTab.setTextColor(context.getResources().getColor(R.color.grey));
        circleTab.setTextColor(context.getResources().getColor(R.color.grey));

        if (currentTab == 0) {
            circleTab.setTextColor(context.getResources().getColor(R.color.font));
            circleLine.setVisibility(View.VISIBLE);

            publishWrap.setVisibility(View.GONE);

            hideCircleNum();
            if (circleFragment != null) {
                circleFragment.loadOnce();
            }

        } else if (currentTab == 1) {
            forumTab.setTextColor(context.getResources().getColor(R.color.font));
            forumLine.setVisibility(View.VISIBLE);

            publishWrap.setVisibility(View.GONE);

        } else if (currentTab == 2) {
            mateTab.setTextColor(context.getResources().getColor(R.color.font));
            mateLine.setVisibility(View.VISIBLE);

            publishWrap.setVisibility(View.GONE);

            hideMateNum();

            if (mateFragment != null) {
                mateFragment.loadDetailOnce();
            }
        }

    }

    /**
     * An inner class, so getItem and getCount read the outer fragments list and finishUpdate can
     * read and write currentTab.
     */
    public class ForumPagerAdapter extends FragmentPagerAdapter {
        public ForumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

            // Runs after each pager update. A mismatch here means the page was changed by a swipe,
            // not by a header tap.
            if (pager.getCurrentItem() == currentTab) {
                return;
            }

            // For example, a swipe from 1 to 2 sets currentTab to 2, highlights the mate header,
            // hides mateNum, calls loadDetailOnce and then notifies mateFragment below.
            currentTab = pager.getCurrentItem();
            updateTabs();

            // The newly shown child gets onActivityResult with request code 0, result code 0 and
            // null data.
            fragments.get(currentTab).onActivityResult(0, 0, null);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }
}
