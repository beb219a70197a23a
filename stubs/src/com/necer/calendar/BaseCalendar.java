// Stand-in for com.necer.calendar.BaseCalendar: a ViewPager of calendar pages that keeps the selected dates and calls the change listeners.
package com.necer.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses say how many pages there are, which dates a page shows and how a page is drawn;
 * this class keeps the selection and reports each change (tap, page change, and once when first
 * attached) to the listeners. Each tap toggles a date, so any number can be selected (MULTIPLE).
 */
public abstract class BaseCalendar extends ViewPager {
    private final List<LocalDate> checkedDates = new ArrayList<>();
    private OnCalendarChangedListener onCalendarChangedListener;
    private OnCalendarMultipleChangedListener onCalendarMultipleChangedListener;
    private boolean firstReported;
    /** Set while a tap turns the page, so the page change does not report on its own. */
    private boolean turningForTap;

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new CalendarPagerAdapter());
        LocalDate today = new LocalDate();
        setCurrentItem(getPageOf(today), false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!turningForTap) {
                    notifyCalendarChanged(null);
                }
            }
        });
    }

    /** Number of pages. */
    protected abstract int getPageCount();

    /** The page that shows {@code date} as one of its own dates. */
    protected abstract int getPageOf(LocalDate date);

    /** The first own date of page {@code position}; its year and month are reported. */
    protected abstract LocalDate getPageDate(int position);

    /** True if {@code date} is one of the page's own dates (not a greyed neighbour). */
    protected abstract boolean isOnPage(LocalDate date, int position);

    protected abstract View createPage(Context context, int position);

    /** Redraws a page made by {@link #createPage} (e.g. after the selection changed). */
    protected abstract void bindPage(View page, int position);

    /** Taps always select as MULTIPLE, the only mode there is. */
    public void setSelectedMode(SelectedModel selectedModel) {
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        onCalendarChangedListener = listener;
    }

    public void setOnCalendarMultipleChangedListener(OnCalendarMultipleChangedListener listener) {
        onCalendarMultipleChangedListener = listener;
    }

    /** True if {@code date} is selected, for drawing. */
    protected boolean isChecked(LocalDate date) {
        return checkedDates.contains(date);
    }

    /** A tap on a day cell. A date of a neighbouring month first turns to that month. */
    protected void onDayClick(LocalDate date) {
        int page = getPageOf(date);
        if (page != getCurrentItem()) {
            turningForTap = true;
            setCurrentItem(page, false);
            turningForTap = false;
        }
        if (!checkedDates.remove(date)) {
            checkedDates.add(date);
        }
        refreshPages();
        notifyCalendarChanged(date);
    }

    private void notifyCalendarChanged(LocalDate date) {
        int position = getCurrentItem();
        LocalDate pageDate = getPageDate(position);
        int year = pageDate.getYear();
        int month = pageDate.getMonthOfYear();
        if (onCalendarChangedListener != null) {
            onCalendarChangedListener.onCalendarChange(this, year, month, date);
        }
        if (onCalendarMultipleChangedListener != null) {
            List<LocalDate> pageChecked = new ArrayList<>();
            for (LocalDate checked : checkedDates) {
                if (isOnPage(checked, position)) {
                    pageChecked.add(checked);
                }
            }
            onCalendarMultipleChangedListener.onCalendarChange(this, year, month, pageChecked,
                    new ArrayList<>(checkedDates));
        }
    }

    private void refreshPages() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            Object position = page.getTag();
            if (position instanceof Integer) {
                bindPage(page, (Integer) position);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!firstReported) {
            firstReported = true;
            // Posted so that listeners set right after inflation hear the first month too.
            post(new Runnable() {
                @Override
                public void run() {
                    notifyCalendarChanged(null);
                }
            });
        }
    }

    private class CalendarPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(container.getContext(), position);
            page.setTag(position);
            bindPage(page, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
