/*
 * Records one photo: a file URL and title string, an int pid and the int company_id it is attached
 * to, all public with unchecked accessors.
 */
package com.evtavia.mobile.bean;

public class CpCompanyPhoto {
    public int pid;
    /**
     * No check that this id matches an existing company.
     */
    public int company_id;
    public String file_url;
    public String title;
    public int getCompany_id() {
        return company_id;
    }

    public String getFile_url() {
        return file_url;
    }

    public int getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
