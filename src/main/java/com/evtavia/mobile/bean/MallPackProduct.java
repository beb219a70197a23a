/*
 * Describes one item inside a package: title, weight, description, specification and cover image
 * as strings, plus an original price as a double.
 */
package com.evtavia.mobile.bean;

// 套餐内商品
public class MallPackProduct {
    public String title;
    /**
     * weight is a String here, while ProductInfo.weight is an int, so the two cannot be copied
     * across without parsing.
     */
    public String weight;
    public String description;
    public String specification;
    public String cover_image;
    /**
     * Only the original price is kept; this type has no current or member price.
     */
    public double price_origin;

    public String getTitle() {
        return title;
    }

    public String getWeight() {
        return weight;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecification() {
        return specification;
    }

    public String getCover_image() {
        return cover_image;
    }

    public double getPrice_origin() {
        return price_origin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setPrice_origin(double price_origin) {
        this.price_origin = price_origin;
    }
}
