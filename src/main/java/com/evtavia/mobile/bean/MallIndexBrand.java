/*
 * Holds one entry with an int id, pid, an int type, a title, a description and a cover image, a
 * regular and a member price as doubles, and a sell_des text.
 */
package com.evtavia.mobile.bean;

// 商城首页品牌
public class MallIndexBrand {
    public int pid;
    public int type;
    public String title;
    public String description;
    public String cover_image;
    /**
     * Prices are doubles, so sums such as 0.1 + 0.2 give 0.30000000000000004; round or format them
     * before showing or comparing.
     */
    public double price;
    /**
     * price_member has no link to price; nothing here keeps it lower or fills it in when unset, so
     * it reads 0.0 by default.
     */
    public double price_member;
    public String sell_des;

    public int getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover_image() {
        return cover_image;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice_member() {
        return price_member;
    }

    public String getSell_des() {
        return sell_des;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice_member(double price_member) {
        this.price_member = price_member;
    }

    public void setSell_des(String sell_des) {
        this.sell_des = sell_des;
    }
}
