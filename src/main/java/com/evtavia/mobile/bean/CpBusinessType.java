/*
 * Groups CpBusiness entries under a title; the list is stored and returned by reference, not
 * copied, and is null until set.
 */
package com.evtavia.mobile.bean;

import java.util.List;

public class CpBusinessType {

    public String title;
    public List<CpBusiness> business_list;
    public List<CpBusiness> getBusiness_list() {
        return business_list;
    }

    public String getTitle() {
        return title;
    }

    public void setBusiness_list(List<CpBusiness> business_list) {
        this.business_list = business_list;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
