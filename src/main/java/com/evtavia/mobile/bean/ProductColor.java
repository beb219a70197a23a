/*
 * Describes one color choice with an int id, pcid, a display name and a cover image URL, all
 * public fields with plain accessors.
 */
package com.evtavia.mobile.bean;

// 商品颜色
public class ProductColor {
    public int pcid;
    public String name;
    public String cover_image;

    public int getPcid() {
        return pcid;
    }

    public String getName() {
        return name;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setPcid(int pcid) {
        this.pcid = pcid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }
}
