/*
 * Hosts two MatchRequestFragment pages in a ViewPager under two clickable tabs, keeping
 * currentTab, the tab styling and the pager position in step. A tab click sets currentTab,
 * restyles the tabs and then moves the pager. A swipe is caught in TabAdapter.finishUpdate, which
 * copies the pager position into currentTab, restyles the tabs and calls the newly shown
 * fragment's onActivityResult.
 */
package com.evtavia.mobile.activity.match;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.main.fragment.MatchRequestFragment;

import com.evtavia.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class MatchRequestActivity extends MainActivity2 implements View.OnClickListener
{
    public Context context;
    //视图
    public TextView productTab, postTab;
    public RelativeLayout productTabWrap, postTabWrap;
    
    public View productIndicator, postIndicator;
    public MatchRequestFragment productFragment, postFragment;
    public ViewPager viewPager;
    public TabAdapter tabAdapter;

    //数据
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * 0 selects the product tab and 1 the post tab; it is read by updateTabStyles and compared
     * with the pager in finishUpdate.
     */
    public int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_request);
        initViews();
        setupViewPager();
    }

    private void initViews()
    {
        context = this;
        productTab = findViewById(R.id.tv_tab_product);
        postTab = findViewById(R.id.tv_tab_post);
        productTabWrap = findViewById(R.id.wrap_tab_product);
        postTabWrap = findViewById(R.id.wrap_tab_post);
        
        productIndicator = findViewById(R.id.view_product);
        postIndicator = findViewById(R.id.view_post);

        productTabWrap.setOnClickListener(this);
        postTabWrap.setOnClickListener(this);
    }

    private void setupViewPager()
    {
        viewPager = findViewById(R.id.viewpager);

        productFragment = new MatchRequestFragment(0);
        postFragment = new MatchRequestFragment(1);
        // The order in which fragments are added fixes their pager positions: the product page is
        // 0 and the post page is 1.
        fragments.add(productFragment);
        fragments.add(postFragment);

        tabAdapter = new MatchRequestActivity.TabAdapter(getSupportFragmentManager());
        // A limit of 2 keeps both pages loaded rather than rebuilding them on each switch.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(currentTab, true);
    }

    /**
     * Resets both tabs to plain and hidden first; only currentTab 0 or 1 then highlights one of
     * them.
     */
    private void updateTabStyles(){
        productTab.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        postTab.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        productIndicator.setVisibility(View.GONE);
        postIndicator.setVisibility(View.GONE);

        if (currentTab == 0)
        {
            productTab.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            productIndicator.setVisibility(View.VISIBLE);
        }
        else if (currentTab == 1)
        {
            postTab.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            postIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static forwarder used by the inner TabAdapter.
     */
    public static void updateTabs(MatchRequestActivity self){
        self.updateTabStyles();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.wrap_tab_product:
            if (currentTab != 0)
            {
                // Set before setCurrentItem, so finishUpdate finds a match and skips both the
                // restyle and the fragment call for clicks.
                currentTab = 0;
                updateTabStyles();
                viewPager.setCurrentItem(currentTab, true);
            }
            break;
        case R.id.wrap_tab_post:
            if (currentTab != 1)
            {
                currentTab = 1;
                updateTabStyles();
                viewPager.setCurrentItem(currentTab, true);
            }
            break;
        }
    }

    /**
     * 选项卡对应的ViewPager适配器
     *
     */
    public class TabAdapter extends FragmentPagerAdapter
    {
        public TabAdapter(FragmentManager fm)
        {
            super(fm);
        }
        
        @Override
        public int getCount()
        {
            return fragments.size();
        }
        
        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
        
        @Override
        public void finishUpdate(ViewGroup container)
        {
            super.finishUpdate(container);
            // Runs after each pager update; when the pager already matches currentTab, nothing
            // more happens.
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == currentTab)
                return;
            currentTab = viewPager.getCurrentItem();
            MatchRequestActivity.updateTabs(MatchRequestActivity.this);
            // Calls the selected page with request and result codes of 0 and null data, and only
            // after a swipe.
            fragments.get(currentTab).onActivityResult(0, 0, null);
        }
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
