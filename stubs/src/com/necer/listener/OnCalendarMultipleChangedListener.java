// Stand-in for com.necer.listener.OnCalendarMultipleChangedListener: told the shown month and the selected dates.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

import java.util.List;

public interface OnCalendarMultipleChangedListener {

    /** {@code pageChecked}: the selected dates of the shown month; {@code allChecked}: all, in tap order. */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month,
                          List<LocalDate> pageChecked, List<LocalDate> allChecked);
}
