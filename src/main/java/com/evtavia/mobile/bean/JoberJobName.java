/*
 * Pairs a category string with names, which is held as one String rather than a list; both
 * accessors pass values through unchanged.
 */
package com.evtavia.mobile.bean;

public class JoberJobName {
    public String category;
    public String names;

    public String getCategory() {
        return category;
    }

    public String getNames() {
        return names;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNames(String names) {
        this.names = names;
    }
}
