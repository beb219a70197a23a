/*
 * Holds a category as an int id, cid, and a display name, with public fields and plain accessors.
 */
package com.evtavia.mobile.bean;

// 东航分类
public class DonghangCate {
    public int cid;
    public String name;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
