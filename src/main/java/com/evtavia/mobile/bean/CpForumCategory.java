/*
 * Data holder for one forum category: an int id and type, plus a name and an image string, each
 * with a getter and setter.
 */
package com.evtavia.mobile.bean;

// 论坛分类
public class CpForumCategory {
    public int id;
    /**
     * type is an int kept apart from id; this class gives it no fixed set of values.
     */
    public int type;
    public String name;
    public String img;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
