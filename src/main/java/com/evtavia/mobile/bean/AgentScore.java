/*
 * Plain data holder for one score entry with intro, phone and comment text, a creation time and an
 * id, each readable and writable directly or via accessors.
 */
package com.evtavia.mobile.bean;

public class AgentScore {
    public String score_intro;
    /**
     * Kept as a String, so formatting characters are preserved; null until set.
     */
    public String phone;
    public String comment;
    /**
     * Int field; reads 0 if never assigned.
     */
    public int created_time;
    public int sid;

    public String getComment() {
        return comment;
    }

    public int getCreated_time() {
        return created_time;
    }

    public int getSid() {
        return sid;
    }

    public String getPhone() {
        return phone;
    }

    public String getScore_intro() {
        return score_intro;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setScore_intro(String score_intro) {
        this.score_intro = score_intro;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
