/*
 * Holds one company profile: identity and location text, capital, founding year and scale, a cover
 * image, int circle_id and follow_id, an overall int score with a description, and a set of sc_
 * sub-score strings, several paired with a _pro string. Every field is public and every accessor
 * reads or writes it unchanged, so no value is derived or validated inside the class.
 */
package com.evtavia.mobile.bean;

public class CpCompany {
    /**
     * scale, capital and create_year are text, so values such as a year are not range-checked and
     * may be empty or null.
     */
    public String scale;
    public String industry;
    public String cover_image;
    public String address;
    /**
     * city_name and city_code are set independently; nothing here keeps them consistent with each
     * other.
     */
    public String city_name;
    public int cid;
    public String capital;
    public String create_year;
    /**
     * Int that defaults to 0 when not set, so a zero cannot be told apart from an unset value by
     * this class alone.
     */
    public int follow_id;
    /**
     * The overall score is an int while the sc_ sub-scores below are Strings; CpCompanyScore holds
     * sc_develop, sc_live, sc_salary and sc_work as ints, so moving values between the two classes
     * needs parsing or formatting, e.g. Integer.parseInt("4") gives 4 and throws
     * NumberFormatException on text such as "abc".
     */
    public int score;
    public String description;
    public String sc_salary;
    public String sc_work;
    public String sc_live;
    public String name;
    public String city_code;
    /**
     * sc_credit_data and sc_scale_data have no _pro partner and no counterpart in CpCompanyScore.
     */
    public String sc_credit_data;
    public String sc_scale_data;
    public String rank_des;
    public String sc_develop;
    /**
     * sc_count is text as well; it is not computed from the other sc_ fields.
     */
    public String sc_count;
    public int circle_id;
    /**
     * Companion text for score, set separately; changing score does not update it.
     */
    public String score_des;

    /**
     * Each _pro field sits beside the sc_ field of the same stem (work, develop, live, salary) and
     * is stored and returned separately, with no link between them.
     */
    public String sc_work_pro;
    public String sc_develop_pro;
    public String sc_live_pro;
    public String sc_salary_pro;
    public String getAddress() {
        return address;
    }

    public String getCapital() {
        return capital;
    }

    public int getCid() {
        return cid;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getCreate_year() {
        return create_year;
    }

    public String getDescription() {
        return description;
    }

    public int getFollow_id() {
        return follow_id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getName() {
        return name;
    }

    public String getRank_des() {
        return rank_des;
    }

    public String getSc_count() {
        return sc_count;
    }

    public String getSc_credit_data() {
        return sc_credit_data;
    }

    public String getSc_develop() {
        return sc_develop;
    }

    public String getSc_develop_pro() {
        return sc_develop_pro;
    }

    public String getSc_live() {
        return sc_live;
    }

    public String getSc_live_pro() {
        return sc_live_pro;
    }

    public String getSc_salary() {
        return sc_salary;
    }

    public String getSc_salary_pro() {
        return sc_salary_pro;
    }

    public String getSc_scale_data() {
        return sc_scale_data;
    }

    public String getSc_work() {
        return sc_work;
    }

    public String getSc_work_pro() {
        return sc_work_pro;
    }

    public String getScale() {
        return scale;
    }

    public int getScore() {
        return score;
    }

    public String getScore_des() {
        return score_des;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setCreate_year(String create_year) {
        this.create_year = create_year;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollow_id(int follow_id) {
        this.follow_id = follow_id;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank_des(String rank_des) {
        this.rank_des = rank_des;
    }

    public void setSc_count(String sc_count) {
        this.sc_count = sc_count;
    }

    public void setSc_credit_data(String sc_credit_data) {
        this.sc_credit_data = sc_credit_data;
    }

    public void setSc_develop(String sc_develop) {
        this.sc_develop = sc_develop;
    }

    public void setSc_develop_pro(String sc_develop_pro) {
        this.sc_develop_pro = sc_develop_pro;
    }

    public void setSc_live(String sc_live) {
        this.sc_live = sc_live;
    }

    public void setSc_live_pro(String sc_live_pro) {
        this.sc_live_pro = sc_live_pro;
    }

    public void setSc_salary(String sc_salary) {
        this.sc_salary = sc_salary;
    }

    public void setSc_salary_pro(String sc_salary_pro) {
        this.sc_salary_pro = sc_salary_pro;
    }

    public void setSc_scale_data(String sc_scale_data) {
        this.sc_scale_data = sc_scale_data;
    }

    public void setSc_work(String sc_work) {
        this.sc_work = sc_work;
    }

    public void setSc_work_pro(String sc_work_pro) {
        this.sc_work_pro = sc_work_pro;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScore_des(String score_des) {
        this.score_des = score_des;
    }
}
