/*
 * Groups a text body, a date kept as a string rather than a parsed time, and a list of CpVlogPic
 * entries.
 */
package com.evtavia.mobile.bean;

import java.util.List;

// 经纪人vlog
public class CpVlog {
    public String content;
    public String date;
    /**
     * The list is stored and returned by reference, so changes made through getPicList show up in
     * this object; it stays null until set.
     */
    public List<CpVlogPic> picList;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public List<CpVlogPic> getPicList() {
        return picList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPicList(List<CpVlogPic> picList) {
        this.picList = picList;
    }
}
