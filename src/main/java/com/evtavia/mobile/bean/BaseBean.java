/*
 * Holds a single int type with its getter and setter.
 */
package com.evtavia.mobile.bean;

// 列表条目的基类：type 区分条目的显示类型
public class BaseBean {
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
