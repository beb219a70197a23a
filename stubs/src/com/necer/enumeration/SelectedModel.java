// Stand-in for com.necer.enumeration.SelectedModel (NCalendar 4.x): how day taps select dates.
package com.necer.enumeration;

public enum SelectedModel {
    /** One date is selected at a time; each page keeps a selection. The default. */
    SINGLE_SELECTED,
    /** Each tap toggles a date; any number of dates can be selected, across months. */
    MULTIPLE
}
