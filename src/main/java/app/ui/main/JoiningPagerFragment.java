/*
 * Shows a grid of forum category tabs above a view pager that holds one CatePageFragment per
 * category. The tab selection, the scroll position of the tab strip and the current pager page are
 * kept in step. Tapping a tab moves the pager. Each pager update reaches finishUpdate, which acts
 * only when the current page differs from selectedIndex: it scrolls the strip, marks the tab and
 * tells the new page to load.
 */
package app.ui.main;

import android.support.v4.app.FragmentPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import app.adapter.ForumCateAdapter;
import app.common.AppSettings;
import app.ui.CatePageFragment;
import app.util.CategoryData;
import app.util.DensityUtil;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.joining.JoiningSearchActivity;
import com.evtavia.mobile.bean.ForumCate;

import java.util.ArrayList;
import java.util.List;

public class JoiningPagerFragment extends Fragment implements View.OnClickListener {

    public Context context;
    public ViewPager pager;
    public ForumCateAdapter categoryGridAdapter;
    public CategoryPagerAdapter pagerAdapter;
    public List<ForumCate> cates = new ArrayList<>();
    public List<CatePageFragment> pages = new ArrayList<>();
    public GridView categoryGrid;
    public HorizontalScrollView tabScroll;

    /**
     * -1 before any page is shown, so the first finishUpdate always counts as a change.
     */
    public int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_joining, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {

        context = getActivity();

        //初始化数据仓
        AppSettings.init(context);

        pager = (ViewPager) view.findViewById(R.id.viewpager);
        categoryGrid = (GridView) view.findViewById(R.id.cate_gridview);
        tabScroll = (HorizontalScrollView) view.findViewById(R.id.hori_scroll);

        // One page is created per entry in this list, so tab index and page index match.
        cates = CategoryData.getForumCategories();
        categoryGridAdapter = new ForumCateAdapter(getActivity(), cates);
        categoryGrid.setAdapter(categoryGridAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tab is marked here at once and marked again in finishUpdate when the pager
                // settles on the page.
                categoryGridAdapter.setSelectedPosition(position);
                categoryGridAdapter.notifyDataSetChanged();
                pager.setCurrentItem(position, true);
            }
        });

        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, JoiningSearchActivity.class));
            }
        });

        initPages();

        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void initPages() {
        // Pages are created in category order, so pages.get(i) belongs to cates.get(i).
        for (int i = 0; i < cates.size(); i++) {
            CatePageFragment page = new CatePageFragment();
            pages.add(page);
        }
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0, true);
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int index) {
            return pages.get(index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds, for
            // example after recreation, rather than the one from getItem. Storing it back keeps
            // pages pointing at the instance actually attached.
            CatePageFragment page = (CatePageFragment) super.instantiateItem(container, position);
            pages.set(position, page);
            return page;
        }

        @Override
        public void finishUpdate(ViewGroup container) {

            // Called after every pager update; the guard below returns early unless the current
            // page has changed.
            super.finishUpdate(container);

            if (pager.getCurrentItem() == selectedIndex) {
                return;
            }

            selectedIndex = pager.getCurrentItem();

            // The first and last tabs scroll the strip fully to an edge. Other tabs scroll by 50dp
            // per index, so index 3 scrolls to 150dp converted to pixels.
            if (selectedIndex == 0) {
                tabScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            } else if (selectedIndex == cates.size() - 1) {
                tabScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            } else {
                tabScroll.scrollTo((selectedIndex) * DensityUtil.dipToPx(context, 50.0F), 0);
            }

            categoryGridAdapter.setSelectedPosition(selectedIndex);
            categoryGridAdapter.notifyDataSetChanged();

            // The newly selected page receives onActivityResult with 0, 0 and null data, followed
            // by loadOnFirstShow.
            pages.get(selectedIndex).onActivityResult(0, 0, null);

            pages.get(selectedIndex).loadOnFirstShow();
        }
    }

}
