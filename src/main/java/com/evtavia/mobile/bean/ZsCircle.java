/*
 * Holds one record with two int IDs, cover image, name and description text, and follower and post
 * counts held as strings; every field is public and its getter and setter only read or assign it.
 */
package com.evtavia.mobile.bean;

/**
 * @description 圈子实体类
 */
public class ZsCircle {

    /**
     * Both IDs default to 0 until set, and no check ties company_id to any other record.
     */
    public int cid;                                            //圈子编号
    public int company_id;                                     //公司编号
    public String cover_image;                                 //封面图片
    public String name;                                        //名称
    public String description;                                 //简介
    /**
     * The follower and post counts are strings, not ints, so arithmetic or sorting by them needs
     * parsing, and an unset one is null rather than 0.
     */
    public String follow_num;                                  //关注数
    public String post_num;                                    //帖子数量

    public int getCid() {
        return cid;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getDescription() {
        return description;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getName() {
        return name;
    }

    public String getPost_num() {
        return post_num;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPost_num(String post_num) {
        this.post_num = post_num;
    }
}
