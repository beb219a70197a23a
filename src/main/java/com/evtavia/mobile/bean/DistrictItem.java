/*
 * Holds one district record: an int id, city and district code strings, a name and an is_shop
 * flag, all public fields whose accessors store and return values unchanged.
 */
package com.evtavia.mobile.bean;

public class DistrictItem {
    public int id;
    public String city_code;
    public String district_code;
    public String name;
    /**
     * Kept as an int rather than a boolean, so it reads 0 until a value is set.
     */
    public int is_shop;

    public String getCity_code() {
        return city_code;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public int getId() {
        return id;
    }

    public int getIs_shop() {
        return is_shop;
    }

    public String getName() {
        return name;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_shop(int is_shop) {
        this.is_shop = is_shop;
    }

    public void setName(String name) {
        this.name = name;
    }
}
