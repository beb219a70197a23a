/*
 * Holds an int id, mid, and a content string, readable as public fields or through plain accessors
 * that do no validation.
 */
package com.evtavia.mobile.bean;

// 经纪人朋友圈
public class CpMoment {
    public int mid;
    public String content;

    public int getMid() {
        return mid;
    }

    public String getContent() {
        return content;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
