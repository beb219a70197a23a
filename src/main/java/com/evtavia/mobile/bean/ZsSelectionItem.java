/*
 * Pairs an int id with a display name. The id defaults to 0 and the name to null until set.
 */
package com.evtavia.mobile.bean;

// 选择项
public class ZsSelectionItem {
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
