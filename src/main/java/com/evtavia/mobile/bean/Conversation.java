/*
 * Summarises one conversation: unread count, last message text and time, a from_type int, ids, and
 * a nested UserInfo reference. The accessors pass values through untouched, so getUser_info
 * returns the very object stored, and changes made to it are seen by every holder of this
 * Conversation.
 */
package com.evtavia.mobile.bean;

public class Conversation {
    /**
     * Unread counter as int; nothing prevents negative values.
     */
    public int unread_num;
    public int last_send_time;
    public int from_type;
    /**
     * Null until assigned; callers reading nested data must check for that.
     */
    public UserInfo user_info;
    public String last_send_message;
    public int uid;
    public int rid;
    public int getFrom_type() {
        return from_type;
    }

    public String getLast_send_message() {
        return last_send_message;
    }

    public int getLast_send_time() {
        return last_send_time;
    }

    public int getRid() {
        return rid;
    }

    public int getUid() {
        return uid;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public void setLast_send_message(String last_send_message) {
        this.last_send_message = last_send_message;
    }

    public void setLast_send_time(int last_send_time) {
        this.last_send_time = last_send_time;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }
}
