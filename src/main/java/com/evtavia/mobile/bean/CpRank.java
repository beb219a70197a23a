/*
 * Holds one ranking entry as an int id, rid, plus a name and a description string; every field is
 * public, and each setter stores its value unchanged, null included.
 */
package com.evtavia.mobile.bean;

// 公司排行榜
public class CpRank {
    public int rid;
    public String name;
    public String description;

    public int getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
