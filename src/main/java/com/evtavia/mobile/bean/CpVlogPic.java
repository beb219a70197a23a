/*
 * Holds one submitted vlog picture as an int mid and a url string, with plain get/set accessors.
 */
package com.evtavia.mobile.bean;

// 提交的vlog图片bean
public class CpVlogPic {

    public int mid;
    public String url;

    public int getMid() {
        return mid;
    }

    public String getUrl() {
        return url;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
