/*
 * Describes a category with an int id, cid, a name and an int type, all public and set without
 * checks.
 */
package com.evtavia.mobile.bean;

// 论坛话题分类
public class ForumCate {
    public int cid;
    public String name;
    public int type;

    public ForumCate() {
    }

    /**
     * Only cid and name are taken, so type stays 0; call setType afterwards when another value is
     * needed.
     */
    public ForumCate(int cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
