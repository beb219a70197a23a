/*
 * Holds one offer as a name, price text, an int platform_type and a web_url.
 */
package com.evtavia.mobile.bean;

// 商品优惠券
public class ProductBargain {
    public String name;
    /**
     * price is a String, not a double as in ProductInfo, so it is shown as sent and not parsed
     * here.
     */
    public String price;
    public int platform_type;
    public String web_url;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getPlatform_type() {
        return platform_type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPlatform_type(int platform_type) {
        this.platform_type = platform_type;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
