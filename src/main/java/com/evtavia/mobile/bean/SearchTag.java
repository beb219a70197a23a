/*
 * Wraps one keyword string. The no-argument constructor leaves it null, and the other constructor
 * sets it directly.
 */
package com.evtavia.mobile.bean;

// 搜索记录
public class SearchTag {
    public String keyword;

    public SearchTag() {
    }

    public SearchTag(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
