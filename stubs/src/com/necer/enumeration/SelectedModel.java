// Stand-in for com.necer.enumeration.SelectedModel: how day taps select dates.
package com.necer.enumeration;

public enum SelectedModel {
    /** Each tap toggles a date; any number of dates can be selected, across months. */
    MULTIPLE
}
