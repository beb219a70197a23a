/*
 * Data holder for one pinned circle item, made of type, title and content, where the reading of
 * content depends on type. Each field has a plain getter and setter.
 */
package com.evtavia.mobile.bean;

// 圈子置顶
public class CircleTop {
    public int type;    // 0-帖子，1-话题，其他-网页
    public String title;
    public String content;    // 帖子id、话题id或网址

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
