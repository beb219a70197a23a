/*
 * Holds one banner's image URL and two link URLs as strings, with getters and setters that copy
 * them in and out unchanged.
 */
package com.evtavia.mobile.bean;

public class CpAgentBanner {
    /**
     * Each stays null until set.
     */
    public String img_url;
    public String app_url;
    public String wx_url;
    public String getApp_url() {
        return app_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getWx_url() {
        return wx_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setWx_url(String wx_url) {
        this.wx_url = wx_url;
    }
}
