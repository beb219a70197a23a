/*
 * Holds one butie record for a job: an int jid plus date_entry, job_title, butie_pay and
 * butie_description strings, each with a getter and setter that copy values unchanged.
 */
package com.evtavia.mobile.bean;

public class JobButie {
    public int jid;
    public String date_entry;
    public String job_title;
    /**
     * butie_pay is a String, so any amount arrives as text and is neither parsed nor checked here.
     */
    public String butie_pay;
    public String butie_description;

    public String getButie_description() {
        return butie_description;
    }

    public String getButie_pay() {
        return butie_pay;
    }

    public String getDate_entry() {
        return date_entry;
    }

    public int getJid() {
        return jid;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setButie_description(String butie_description) {
        this.butie_description = butie_description;
    }

    public void setButie_pay(String butie_pay) {
        this.butie_pay = butie_pay;
    }

    public void setDate_entry(String date_entry) {
        this.date_entry = date_entry;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }
}
