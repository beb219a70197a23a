/*
 * Lets the user pick a forum topic from category pages, then routes the pick by how the activity
 * was opened. Each category from CategoryData gets a TopicListFragment in a ViewPager, and a grid
 * of category tabs is kept in step with the pager through currentIndex. Tapping a tab moves the
 * pager. A swipe is noticed in finishUpdate, which loads that page, highlights its tab and scrolls
 * the tab strip. Fragments report a pick through the shared TopicSelectListener, which then
 * finishes the activity.
 */
package com.evtavia.mobile.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.adapter.ForumCateAdapter;
import app.activity.MainActivity2;
import app.main.fragment.TopicListFragment;
import app.util.CategoryData;
import app.util.DensityUtil;
import app.util.Navigator;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumCate;

import java.util.ArrayList;
import java.util.List;

public class ForumTopicListActivity extends MainActivity2 {

    public ViewPager viewPager;
    public TextView titleView;
    public GridView cateGrid;
    /**
     * Index of the category shown now, shared by the grid listener, selectTab and finishUpdate.
     * finishUpdate compares the pager against it to tell a swipe apart from a tab tap.
     */
    public int currentIndex = 0;
    public TopicSelectListener topicSelectListener;
    public List<TopicListFragment> fragments = new ArrayList<>();
    public HorizontalScrollView tabScroll;
    public ForumCateAdapter cateAdapter;
    public List<ForumCate> cates = new ArrayList<>();
    public boolean viewDetail = false, fromPublish = false;

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_topic_list);
        // initViews must come first, because initPager needs cates and topicSelectListener, and
        // both are set there.
        initViews();
        initPager();
    }

    public interface TopicSelectListener {
        void onTopicSelected(int topicId, String topicName);
    }

    private void initViews() {
        context = this;

        // If both extras are true, view_detail takes priority over from_publish. If neither is
        // set, a pick opens publishing.
        viewDetail = getIntent().getBooleanExtra("view_detail", false);
        fromPublish = getIntent().getBooleanExtra("from_publish", false);

        titleView = (TextView) findViewById(R.id.tv_page_title);
        cateGrid = (GridView) findViewById(R.id.cate_gridview);

        cates = CategoryData.getForumCategories();


        tabScroll = (HorizontalScrollView) findViewById(R.id.hori_scroll);
        cateAdapter = new ForumCateAdapter(context,cates);
        cateGrid.setAdapter(cateAdapter);

        cateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;
                cateAdapter.setSelectedPosition(position);
                cateAdapter.notifyDataSetChanged();
                selectTab();
            }
        });

        topicSelectListener = new TopicSelectListener() {
            @Override
            public void onTopicSelected(int topicId, String topicName) {
                if (viewDetail) {
                    Navigator.openCircleTopicPage(context, topicId);
                } else if (fromPublish) {
                    Intent result = new Intent();
                    result.putExtra("topic_id", topicId);
                    result.putExtra("topic_name", topicName);
                    // Returns the picked topic id and name to the caller with RESULT_OK.
                    setResult(RESULT_OK, result);
                } else {
                    Navigator.openSquarePublish(context, topicId, topicName);
                }
                // Each of the three branches ends by closing this activity.
                finish();
            }
        };
    }

    public CatePagerAdapter pagerAdapter;


    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        for (int i = 0; i < cates.size(); i++) {
            // Creates one fragment per category, each given that category's cid and the shared
            // listener, so fragment index equals category index.
            fragments.add(new TopicListFragment(cates.get(i).getCid(), topicSelectListener));
        }
        pagerAdapter = new CatePagerAdapter(getSupportFragmentManager());
        // Keeps up to four pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        selectTab();
    }

    /**
     * Moves the pager with a smooth scroll and asks the page's fragment to load on its first
     * showing. initPager calls this with index 0, so at least one category is expected.
     */
    private void selectTab() {
        viewPager.setCurrentItem(currentIndex, true);
        fragments.get(currentIndex).loadOnFirstShow();
    }

    public class CatePagerAdapter extends FragmentPagerAdapter {
        public CatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

            // After a tab tap, currentIndex already matches the pager, so this returns early. The
            // steps below run only when the page changed by swiping.
            if (viewPager.getCurrentItem() == currentIndex) {
                return;
            }

            currentIndex = viewPager.getCurrentItem();

            fragments.get(currentIndex).resetList(0, 0, null);

            fragments.get(currentIndex).loadOnFirstShow();

            cateAdapter.setSelectedPosition(currentIndex);
            cateAdapter.notifyDataSetChanged();

            // The first tab scrolls the strip fully left and the last fully right. Any other tab
            // scrolls to currentIndex times DensityUtil.dpToPx(context, 50). For example, if that
            // returns 100, index 3 scrolls to 300.
            if (currentIndex == 0) {
                tabScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            } else if (currentIndex == cates.size() - 1) {
                tabScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            } else {
                tabScroll.scrollTo(currentIndex * DensityUtil.dpToPx(context, 50.0F), 0);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
