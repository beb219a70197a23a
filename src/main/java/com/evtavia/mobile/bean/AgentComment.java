/*
 * Holds one comment record as plain mutable data: four public fields, each paired with a getter
 * and setter that read or write it with no checks or conversion.
 */
package com.evtavia.mobile.bean;

public class AgentComment {
    public String title;
    public String comment;
    /**
     * Defaults to 0 until set; stored as a plain int.
     */
    public int created_time;
    public int cid;

    public int getCid() {
        return cid;
    }

    public String getComment() {
        return comment;
    }

    public int getCreated_time() {
        return created_time;
    }

    public String getTitle() {
        return title;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
