/*
 * Describes one service entry with a name, a cover image, an enroll string, an int type and a url,
 * all public fields with plain accessors.
 */
package com.evtavia.mobile.bean;

// 招聘服务
public class JobServ {
    public String name;
    public String cover_image;
    /**
     * enroll is a String, so it is never parsed here; whatever text it holds is passed on
     * unchanged.
     */
    public String enroll;
    public int type;
    public String url;

    public String getName() {
        return name;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getEnroll() {
        return enroll;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setEnroll(String enroll) {
        this.enroll = enroll;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
