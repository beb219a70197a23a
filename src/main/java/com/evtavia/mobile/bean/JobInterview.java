/*
 * Holds one interview record: an int vid and created_time plus strings for the interview time,
 * status, address, contact, phone, result and job_title. Every field is public with a plain getter
 * and setter, so values go in and out unchanged and strings stay null until set.
 */
package com.evtavia.mobile.bean;

public class JobInterview {
    public int vid;
    /**
     * created_time is an int while interview_time is a String, so the two times use different
     * types and nothing here compares or converts them.
     */
    public int created_time;
    public String interview_time;
    /**
     * status is a String here, unlike the int status fields in other beans of this package.
     */
    public String status;
    public String interview_address;
    public String interview_contact;
    public String interview_phone;
    public String interview_result;

    public String job_title;

    public int getCreated_time() {
        return created_time;
    }

    public String getInterview_address() {
        return interview_address;
    }

    public String getInterview_contact() {
        return interview_contact;
    }

    public String getInterview_phone() {
        return interview_phone;
    }

    public String getInterview_result() {
        return interview_result;
    }

    public String getInterview_time() {
        return interview_time;
    }

    public String getJob_title() {
        return job_title;
    }

    public String getStatus() {
        return status;
    }

    public int getVid() {
        return vid;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setInterview_address(String interview_address) {
        this.interview_address = interview_address;
    }

    public void setInterview_contact(String interview_contact) {
        this.interview_contact = interview_contact;
    }

    public void setInterview_phone(String interview_phone) {
        this.interview_phone = interview_phone;
    }

    public void setInterview_result(String interview_result) {
        this.interview_result = interview_result;
    }

    public void setInterview_time(String interview_time) {
        this.interview_time = interview_time;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }
}
