/*
 * Data holder that pairs a name with an image string, each exposed through a plain getter and
 * setter.
 */
package com.evtavia.mobile.bean;

// 圈子首页推荐
public class CircleHomeRec {
    public String name;
    public String img;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
