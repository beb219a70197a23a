/*
 * Pairs an int id, pid, with an image URL string, both public and set without checks.
 */
package com.evtavia.mobile.bean;

// 商城轮播图
public class MallBanner {
    public int pid;
    public String img_url;

    public int getPid() {
        return pid;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
