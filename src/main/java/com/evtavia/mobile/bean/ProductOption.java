/*
 * Describes one purchasable option with an int id, oid, a name, a cover image, a regular and a
 * member price, a period_num and a stock count.
 */
package com.evtavia.mobile.bean;

// 商品规格选项
public class ProductOption {
    public int oid;
    public String name;
    public String cover_image;
    /**
     * Each option has its own price pair, separate from ProductInfo's price and price_member, and
     * nothing here keeps them in step.
     */
    public double price;
    public double price_member;
    public int period_num;
    /**
     * stock is per option and independent of ProductInfo.stock; no code here keeps the two
     * consistent.
     */
    public int stock;

    public int getOid() {
        return oid;
    }

    public String getName() {
        return name;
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

    public int getPeriod_num() {
        return period_num;
    }

    public int getStock() {
        return stock;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setPeriod_num(int period_num) {
        this.period_num = period_num;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
