/*
 * Describes a category by an int id, cid, a display name and an int icon.
 */
package com.evtavia.mobile.bean;

// 商城分类
public class MallCategory {
    public int cid;
    public String name;
    public int icon;    // 图标资源id

    public MallCategory() {
    }

    /**
     * Fills all three fields at once; the no-arg constructor leaves icon at 0 and name null until
     * the setters run.
     */
    public MallCategory(int cid, String name, int icon) {
        this.cid = cid;
        this.name = name;
        this.icon = icon;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
