/*
 * Holds one entry of a list of joinable items: an id, a title, a cover image string, salary and
 * enroll count as text, specials and a status code. Each is a public field with a get/set pair
 * that stores and returns the value unchanged.
 */
package com.evtavia.mobile.bean;

// 可参与的众包赛事列表
public class CpJobPart {
    public int jid;
    public String title;
    public String cover_image;
    public String salary;
    public String enroll_num;
    public String specials;
    /**
     * Status is a bare int with no values defined or checked here, and it reads 0 until set.
     */
    public int status;

    public String getCover_image() {
        return cover_image;
    }

    public String getEnroll_num() {
        return enroll_num;
    }

    public int getJid() {
        return jid;
    }

    public String getSalary() {
        return salary;
    }

    public String getSpecials() {
        return specials;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setSpecials(String specials) {
        this.specials = specials;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
