/*
 * Holds three int permission flags, top, down and delete; nothing limits them to 0 or 1, so any
 * other value passes through unchanged.
 */
package com.evtavia.mobile.bean;

// 帖子管理权限，1 为可操作
public class PostManageLevel {
    public int top;
    public int down;
    public int delete;

    public int getTop() {
        return top;
    }

    public int getDown() {
        return down;
    }

    public int getDelete() {
        return delete;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }
}
