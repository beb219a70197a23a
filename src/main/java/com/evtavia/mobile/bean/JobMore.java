/*
 * Pairs a label, name, with a url string; both fields are public, and the setters store values
 * without checking them.
 */
package com.evtavia.mobile.bean;

// 更多招聘入口
public class JobMore {
    public String name;
    public String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
