/*
 * Holds one suggested prompt as an int id and its text.
 */
package com.evtavia.mobile.bean;

// AI对话提示语
public class LlmHintItem {
    public int id;
    public String content;

    public LlmHintItem() {
    }

    /**
     * Builds a full item in one step; the no-arg constructor instead leaves id at 0 and content
     * null until the setters run.
     */
    public LlmHintItem(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
