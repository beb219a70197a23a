/*
 * Holds one entry of a vertical recommendation list whose fields cover several kinds of item side
 * by side, with a type code telling the kind. Some fields are marked for recruitment entries and
 * others for crowdsourcing entries. Every field is public and paired with a getter and setter that
 * store and return the value unchanged. Unless set, a field keeps its default of 0 or null.
 */
package com.evtavia.mobile.bean;

// 热招推荐纵向列表
public class CpJoining {
    public int jid;
    /**
     * setType accepts any int. The per-kind fields below are neither cleared nor checked when type
     * changes.
     */
    public int type;//1-招聘，2-众包，3-赛事，4-旅游
    public int follow_id;

    public String cover_image;
    public String name;
    public String specials;

    public String invest_init;
    public String carousel_image;

    public String company_name;
    public int is_rec;

    /**
     * company_year is text rather than a number, so it is passed on as received.
     */
    public String company_year;
    public String province_name;
    public String address_city;
    public int update_time;

    //招聘
    public int consult_num;

    //众包
    public int shop_num_join;//众包
    /**
     * A new instance reads 0 here, the in-progress value in the existing note, until setStatus is
     * called.
     */
    public int status;//众包 1-已结束，0-进行中
    /**
     * weight is only stored. Nothing in this class sorts by it.
     */
    public int weight;//众包 排序

    /**
     * The accessors for the crowdsourcing fields come first and the rest follow in name order;
     * each one is a plain read or write.
     */
    public int getShop_num_join() {
        return shop_num_join;
    }

    public void setShop_num_join(int shop_num_join) {
        this.shop_num_join = shop_num_join;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getAddress_city() {
        return address_city;
    }

    public String getCarousel_image() {
        return carousel_image;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_year() {
        return company_year;
    }

    public int getConsult_num() {
        return consult_num;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getFollow_id() {
        return follow_id;
    }

    public String getInvest_init() {
        return invest_init;
    }

    public int getIs_rec() {
        return is_rec;
    }

    public int getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getSpecials() {
        return specials;
    }

    public int getType() {
        return type;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public void setCarousel_image(String carousel_image) {
        this.carousel_image = carousel_image;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_year(String company_year) {
        this.company_year = company_year;
    }

    public void setConsult_num(int consult_num) {
        this.consult_num = consult_num;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setFollow_id(int follow_id) {
        this.follow_id = follow_id;
    }

    public void setInvest_init(String invest_init) {
        this.invest_init = invest_init;
    }

    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setSpecials(String specials) {
        this.specials = specials;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
