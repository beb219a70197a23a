// Stand-in for com.necer.listener.OnCalendarChangedListener (NCalendar 4.x): told the shown month and the tapped or selected date.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {

    /**
     * {@code year}/{@code month} (1-12) are those of the shown page. {@code localDate} is the date
     * tapped or selected; in MULTIPLE mode it is null when only the page changed.
     */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate);
}
