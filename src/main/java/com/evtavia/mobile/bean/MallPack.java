/*
 * Describes a package offer by the product_id it refers to, its name, description and cover image,
 * a price and an original price, a product count and an is_once flag.
 */
package com.evtavia.mobile.bean;

// 商城套餐
public class MallPack {
    public int product_id;
    public String name;
    public String description;
    public String cover_image;
    /**
     * price and price_origin are independent doubles; a discount such as 99.0 against 129.0 has to
     * be worked out by the caller, and double rounding applies.
     */
    public double price;
    public double price_origin;
    public int product_num;
    /**
     * is_once is an int, not a boolean; this class never checks its value, so callers decide which
     * numbers count as true.
     */
    public int is_once;

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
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

    public double getPrice_origin() {
        return price_origin;
    }

    public int getProduct_num() {
        return product_num;
    }

    public int getIs_once() {
        return is_once;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setPrice_origin(double price_origin) {
        this.price_origin = price_origin;
    }

    public void setProduct_num(int product_num) {
        this.product_num = product_num;
    }

    public void setIs_once(int is_once) {
        this.is_once = is_once;
    }
}
