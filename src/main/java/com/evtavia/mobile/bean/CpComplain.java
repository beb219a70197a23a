/*
 * Holds one complaint record: title and content text, three target strings for a company, a number
 * and a weixin, an int cid and an int update_time. Accessors read and write the public fields
 * directly.
 */
package com.evtavia.mobile.bean;

public class CpComplain {
    public String title;
    public int cid;
    public String to_company;
    /**
     * Held as a String, preserving leading zeros and symbols; nothing validates its format.
     */
    public String to_number;
    public String to_weixin;
    public String content;
    /**
     * Int, 0 until assigned; the setter does not compare it with any earlier value.
     */
    public int update_time;
    public int getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getTo_company() {
        return to_company;
    }

    public String getTo_number() {
        return to_number;
    }

    public String getTo_weixin() {
        return to_weixin;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo_company(String to_company) {
        this.to_company = to_company;
    }

    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }

    public void setTo_weixin(String to_weixin) {
        this.to_weixin = to_weixin;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
