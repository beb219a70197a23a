/*
 * Data holder for one overseas job listing: an int jid, text fields for title, salary, address,
 * enroll_num and specials, and an int fee_type, each with a getter and setter.
 */
package com.evtavia.mobile.bean;

// 海外招聘
public class CpJobForeign {
    public int jid;
    public String title;
    /**
     * salary and enroll_num are Strings, so values are kept exactly as received, and any numeric
     * use needs parsing by the caller.
     */
    public String salary;
    public String address;
    public String enroll_num;
    public String specials;
    public int fee_type;

    public int getJid() {
        return jid;
    }

    public String getTitle() {
        return title;
    }

    public String getSalary() {
        return salary;
    }

    public String getAddress() {
        return address;
    }

    public String getEnroll_num() {
        return enroll_num;
    }

    public String getSpecials() {
        return specials;
    }

    public int getFee_type() {
        return fee_type;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    public void setSpecials(String specials) {
        this.specials = specials;
    }

    public void setFee_type(int fee_type) {
        this.fee_type = fee_type;
    }
}
