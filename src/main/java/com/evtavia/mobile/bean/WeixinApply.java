/*
 * Holds one entry made of the ids aid and uid, an author's UserInfo, a content text, a weixin
 * string and a created_time int, with no logic between them.
 */
package com.evtavia.mobile.bean;

// 微信申请
public class WeixinApply {
    public int aid;
    public int uid;
    /**
     * author_info is held by reference and may be null, and its uid is not checked against uid.
     */
    public UserInfo author_info;
    public String content;
    public String weixin;
    /**
     * created_time is an int and no unit is fixed here; nothing in this class converts it.
     */
    public int created_time;

    public int getAid() {
        return aid;
    }

    public int getUid() {
        return uid;
    }

    public UserInfo getAuthor_info() {
        return author_info;
    }

    public String getContent() {
        return content;
    }

    public String getWeixin() {
        return weixin;
    }

    public int getCreated_time() {
        return created_time;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAuthor_info(UserInfo author_info) {
        this.author_info = author_info;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }
}
