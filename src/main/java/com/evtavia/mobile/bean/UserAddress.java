/*
 * Holds one address record: the ids aid and uid, the city and district as codes, the district as a
 * display name, the street detail, and a contact name and phone. Every value is stored as given,
 * with no validation of the phone number or the codes.
 */
package com.evtavia.mobile.bean;

// 收货地址
public class UserAddress {
    /**
     * city_code and district_code are kept as strings beside district_name. Nothing keeps the name
     * and the codes in step, so a setter that changes one leaves the others as they were.
     */
    public String city_code;
    public String district_code;
    public int aid;
    public int uid;
    public String district_name;
    public String address_detail;
    public String contact_name;
    public String contact_tel;

    public int getAid() {
        return aid;
    }

    public int getUid() {
        return uid;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }
}
