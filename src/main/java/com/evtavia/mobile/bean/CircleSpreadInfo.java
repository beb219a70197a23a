/*
 * Data holder for an invitation prompt: an int is_show flag and its text, both with plain getters
 * and setters.
 */
package com.evtavia.mobile.bean;

// 圈子邀请提示
public class CircleSpreadInfo {
    public int is_show;
    public String text;

    public int getIs_show() {
        return is_show;
    }

    public String getText() {
        return text;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public void setText(String text) {
        this.text = text;
    }
}
