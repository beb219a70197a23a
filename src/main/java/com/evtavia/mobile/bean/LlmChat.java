/*
 * Holds one chat turn as a role flag, text content, an optional image URL and an optional link.
 */
package com.evtavia.mobile.bean;

// AI对话消息
public class LlmChat {
    public int role;    // 0-AI，1-用户
    public String content;
    /**
     * img_url and link stay null unless set, so a text-only turn leaves them empty and readers
     * must check before using them.
     */
    public String img_url;
    public String link;

    public int getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLink() {
        return link;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
