/*
 * Describes one product tied to a business by business_id, with display text, a cover image string
 * and three money-related strings; the accessors only mirror the public fields and add no
 * validation.
 */
package com.evtavia.mobile.bean;

public class BusinessProduct {
    /**
     * money, money_user and price are Strings, so any arithmetic on them needs parsing first, and
     * empty or non-numeric text is accepted here without complaint.
     */
    public String money;
    public String description;
    public String cover_image;
    /**
     * Links the product to its business record by id; the class does not check that the link
     * exists.
     */
    public int business_id;
    public String money_desc;
    public String title;
    public String money_user;
    public String price;
    public int pid;
    public int getBusiness_id() {
        return business_id;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getDescription() {
        return description;
    }

    public String getMoney() {
        return money;
    }

    public String getMoney_desc() {
        return money_desc;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney_user() {
        return money_user;
    }

    public String getPrice() {
        return price;
    }

    public int getPid() {
        return pid;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMoney_desc(String money_desc) {
        this.money_desc = money_desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMoney_user(String money_user) {
        this.money_user = money_user;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
