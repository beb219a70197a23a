/*
 * Pairs an int rid with the UserInfo in f_user_info; both accessors pass values through unchanged,
 * and f_user_info stays null until set.
 */
package com.evtavia.mobile.bean;

public class FollowUser {
    public int rid;
    public UserInfo f_user_info;

    public UserInfo getF_user_info() {
        return f_user_info;
    }

    public int getRid() {
        return rid;
    }

    public void setF_user_info(UserInfo f_user_info) {
        this.f_user_info = f_user_info;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }
}
