/*
 * Holds a title, description and cover image as strings with no id; the getters and setters are
 * interleaved, but each only reads or writes its own field.
 */
package com.evtavia.mobile.bean;

// 商城砍价信息
public class MallBargain {
    public String title;
    public String description;
    public String cover_image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }
}
