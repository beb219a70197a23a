/*
 * Data holder with an int cid, display texts, a cover image, a link, a price and two int fields,
 * status and weight. Every field is public and also has a plain getter and setter.
 */
package com.evtavia.mobile.bean;

// 东航栏目/社群
public class CpDevelop {
    public int cid;
    public String name;
    public String description;
    public String cover_image;
    public String url;
    /**
     * price is a String, so it is kept as the text it arrives in; any arithmetic needs parsing by
     * the caller.
     */
    public String price;
    public int status;
    /**
     * weight is only stored here; this class neither sorts by it nor checks its range.
     */
    public int weight;

    public int getCid() {
        return cid;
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

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public int getWeight() {
        return weight;
    }

    public void setCid(int cid) {
        this.cid = cid;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
