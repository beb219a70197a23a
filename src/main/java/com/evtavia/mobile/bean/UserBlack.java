/*
 * Links a bid and a b_uid to a nested UserInfo. b_user_info is held by reference and may be null,
 * and nothing checks that its uid equals b_uid.
 */
package com.evtavia.mobile.bean;

// 黑名单
public class UserBlack {
    public int bid;
    public int b_uid;
    public UserInfo b_user_info;

    public int getBid() {
        return bid;
    }

    public int getB_uid() {
        return b_uid;
    }

    public UserInfo getB_user_info() {
        return b_user_info;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setB_uid(int b_uid) {
        this.b_uid = b_uid;
    }

    public void setB_user_info(UserInfo b_user_info) {
        this.b_user_info = b_user_info;
    }
}
