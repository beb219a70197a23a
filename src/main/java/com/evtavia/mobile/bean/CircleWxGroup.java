/*
 * Holds a title, a join description and an int is_show flag, with accessors that read and write
 * the public fields directly.
 */
package com.evtavia.mobile.bean;

public class CircleWxGroup {
    public String join_desc;
    public String title;
    /**
     * Any int is accepted; defaults to 0.
     */
    public int is_show;
    public int getIs_show() {
        return is_show;
    }

    public String getJoin_desc() {
        return join_desc;
    }

    public String getTitle() {
        return title;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public void setJoin_desc(String join_desc) {
        this.join_desc = join_desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
