/*
 * Data holder for one company area: a name and an address string, each with a plain getter and
 * setter.
 */
package com.evtavia.mobile.bean;

// 公司厂区
public class CpCompanyArea {
    public String name;
    public String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
