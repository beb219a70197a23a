/*
 * Holds one like record: int values lid, pid, uid, post_uid, status and created_time, the
 * post_content string and a nested UserInfo. Fields are public, so callers may bypass the
 * accessors, which copy values in and out unchanged.
 */
package com.evtavia.mobile.bean;

public class ForumLike {
    public int lid;
    public int pid;
    public int uid;
    public int status;
    public int post_uid;
    public int created_time;

    public String post_content;

    public UserInfo user_info;

    /**
     * Sets only uid; every other field keeps its default, 0 for the ints and null for post_content
     * and user_info.
     */
    public ForumLike(int uid) {
        this.uid = uid;
    }

    /**
     * Leaves every field at its default, so uid reads 0 until setUid or a direct write.
     */
    public ForumLike() {
    }

    public int getCreated_time() {
        return created_time;
    }

    public int getLid() {
        return lid;
    }

    public int getPid() {
        return pid;
    }

    public String getPost_content() {
        return post_content;
    }

    public int getPost_uid() {
        return post_uid;
    }

    public int getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public void setPost_uid(int post_uid) {
        this.post_uid = post_uid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }
}
