/*
 * Data holder for one agent feed entry, with its text content and an int creation time, each with
 * a getter and setter.
 */
package com.evtavia.mobile.bean;

// 经纪人动态
public class AgentFeed {
    public String content;
    public int created_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreated_time() {
        return created_time;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }
}
