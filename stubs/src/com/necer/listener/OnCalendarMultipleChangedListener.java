// Stand-in for com.necer.listener.OnCalendarMultipleChangedListener (NCalendar 4.x): told the selected dates in MULTIPLE mode.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

import java.util.List;

public interface OnCalendarMultipleChangedListener {

    /**
     * {@code currPagerCheckedList} holds the selected dates of the shown month,
     * {@code totalCheckedList} all selected dates, in the order they were tapped.
     */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month,
                          List<LocalDate> currPagerCheckedList, List<LocalDate> totalCheckedList);
}
