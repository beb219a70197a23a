/*
 * Carries a title, description and link as three strings with no id; the setters store whatever
 * they get, so null or empty values reach readers unchanged.
 */
package com.evtavia.mobile.bean;

// 微信网页分享
public class CpShare {
    public String title;
    public String description;
    public String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
