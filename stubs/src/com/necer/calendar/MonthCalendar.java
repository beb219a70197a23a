// Stand-in for com.necer.calendar.MonthCalendar: a pager of month grids (weeks from Sunday, six rows of day cells); tapping a day selects it.
package com.necer.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.joda.time.Months;

/**
 * Pages run from January 1901 to December 2099 and open on the current month. Days of the
 * neighbouring months fill the first and last rows in grey; tapping one turns to its month.
 */
public class MonthCalendar extends BaseCalendar {
    private static final LocalDate FIRST_MONTH = new LocalDate(1901, 1, 1);
    private static final LocalDate LAST_MONTH = new LocalDate(2099, 12, 1);
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    /**
     * Colours are fixed here, while the NCalendar library reads its text and selection colours
     * from its XML attributes, so styling set in layouts has no effect in this stub.
     */
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int OTHER_MONTH_TEXT_COLOR = 0xFFBBBBBB;
    private static final int TODAY_TEXT_COLOR = 0xFFE64340;
    private static final int CHECKED_TEXT_COLOR = 0xFFFFFFFF;
    private static final int CHECKED_BACKGROUND_COLOR = 0xFFE64340;

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getPageCount() {
        return Months.monthsBetween(FIRST_MONTH, LAST_MONTH).getMonths() + 1;
    }

    @Override
    protected int getPageOf(LocalDate date) {
        int page = Months.monthsBetween(FIRST_MONTH, date.withDayOfMonth(1)).getMonths();
        return Math.max(0, Math.min(getPageCount() - 1, page));
    }

    @Override
    protected LocalDate getPageDate(int position) {
        return FIRST_MONTH.plusMonths(position);
    }

    @Override
    protected boolean isOnPage(LocalDate date, int position) {
        LocalDate month = getPageDate(position);
        return date.getYear() == month.getYear() && date.getMonthOfYear() == month.getMonthOfYear();
    }

    @Override
    protected View createPage(Context context, int position) {
        MonthView monthView = new MonthView(context);
        for (int i = 0; i < ROWS * COLUMNS; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            monthView.addView(cell);
        }
        return monthView;
    }

    @Override
    protected void bindPage(View page, int position) {
        MonthView monthView = (MonthView) page;
        LocalDate firstOfMonth = getPageDate(position);
        // joda: Monday = 1 ... Sunday = 7, so Sunday starts the first row with no offset.
        LocalDate firstCell = firstOfMonth.minusDays(firstOfMonth.getDayOfWeek() % 7);
        LocalDate today = new LocalDate();
        for (int i = 0; i < monthView.getChildCount(); i++) {
            final LocalDate date = firstCell.plusDays(i);
            TextView cell = (TextView) monthView.getChildAt(i);
            // Only the day number is drawn, whereas NCalendar can also draw a lunar date and
            // markers under each day.
            cell.setText(String.valueOf(date.getDayOfMonth()));
            boolean ownDay = isOnPage(date, position);
            if (ownDay && isChecked(date)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(CHECKED_BACKGROUND_COLOR);
                cell.setBackground(circle);
                cell.setTextColor(CHECKED_TEXT_COLOR);
            } else {
                cell.setBackground(null);
                cell.setTextColor(!ownDay ? OTHER_MONTH_TEXT_COLOR
                        : date.equals(today) ? TODAY_TEXT_COLOR : TEXT_COLOR);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClick(date);
                }
            });
        }
    }

    /** Without an exact height the grid takes square-ish cells: six rows for seven columns. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width > 0 ? width * ROWS / COLUMNS
                    : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Lays its 42 cells out in six equal rows of seven equal columns. */
    private static class MonthView extends ViewGroup {
        MonthView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int cellWidth = width / COLUMNS;
            int cellHeight = height / ROWS;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int cellWidth = (r - l) / COLUMNS;
            int cellHeight = (b - t) / ROWS;
            for (int i = 0; i < getChildCount(); i++) {
                int row = i / COLUMNS;
                int column = i % COLUMNS;
                int left = column * cellWidth;
                int top = row * cellHeight;
                getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
            }
        }
    }
}
