/*
 * Describes one business offering: id, type and has_product ints, title and description text, a
 * price, an enroll count, a cover image and three link strings. All twelve fields are public, and
 * each accessor is a one-line read or write with no validation, so the bean is filled either field
 * by field or through setters.
 */
package com.evtavia.mobile.bean;

public class CpBusiness {

    public int bid;
    public String cover_image;
    public String price;
    public String short_desc;
    public String description;
    /**
     * Numeric-looking value held as a String; String.compareTo would order "10" before "9", so
     * parse it before any numeric use.
     */
    public String enroll_num;
    /**
     * The three url_ fields are independent strings; none is derived from bid or any other field.
     */
    public String url_order;
    public String url_train;
    public String url_product;
    /**
     * Stored as an int rather than a boolean; any value passes the setter unchanged.
     */
    public int has_product;
    public int type;
    public String title;
    public int getBid() {
        return bid;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getDescription() {
        return description;
    }

    public String getEnroll_num() {
        return enroll_num;
    }

    public int getHas_product() {
        return has_product;
    }

    public String getPrice() {
        return price;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl_order() {
        return url_order;
    }

    public String getUrl_product() {
        return url_product;
    }

    public String getUrl_train() {
        return url_train;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    public void setHas_product(int has_product) {
        this.has_product = has_product;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl_order(String url_order) {
        this.url_order = url_order;
    }

    public void setUrl_product(String url_product) {
        this.url_product = url_product;
    }

    public void setUrl_train(String url_train) {
        this.url_train = url_train;
    }
}
