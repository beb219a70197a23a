/*
 * Pairs one image URL string with the int product_id it belongs to; both are public and set
 * without checks.
 */
package com.evtavia.mobile.bean;

public class BusinessProductPic {
    public int product_id;
    public String img_url;

    public String getImg_url() {
        return img_url;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }
}
