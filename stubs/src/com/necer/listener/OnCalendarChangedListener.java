// Stand-in for com.necer.listener.OnCalendarChangedListener: told the shown month and the tapped date.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {

    /** {@code month} is 1-12, of the shown page; {@code localDate} is null when only the page changed. */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate);
}
