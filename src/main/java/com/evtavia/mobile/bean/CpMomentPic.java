/*
 * Holds one picture of a moment: an int mid, the image url and two further link strings, each a
 * public field with a plain get/set pair that stores and returns it unchanged.
 */
package com.evtavia.mobile.bean;

// 动态图片信息
public class CpMomentPic {
    public int mid;
    public String url;
    public String qr_link;
    public String wx_url;

    public int getMid() {
        return mid;
    }

    public String getQr_link() {
        return qr_link;
    }

    public String getUrl() {
        return url;
    }

    public String getWx_url() {
        return wx_url;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setQr_link(String qr_link) {
        this.qr_link = qr_link;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWx_url(String wx_url) {
        this.wx_url = wx_url;
    }
}
