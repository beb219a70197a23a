/*
 * Holds one player's detail in two groups. The first is profile data: nickname, image, gender,
 * height, age, city, education, income, a contact string, an open status and two int times. The
 * second holds the fields filled when the player signs up, such as request contact, content and
 * status, a review result and identity strings. Each field is public with a getter and setter that
 * store and return values unchanged. No method validates or derives anything.
 */
package com.evtavia.mobile.bean;

// 激活选手详情返回类
public class CpMatchInfo {
    public int uid;
    public String nickname;
    public String cover_image;
    /**
     * gender, height and age are bare ints with no unit or range checked here, and each reads 0
     * until set.
     */
    public int gender;
    public int height;
    public int age;

    public String self_introduce;
    public String loc_city_code;
    public String loc_city_name;
    /**
     * education and income are int codes whose meanings are not defined in this class.
     */
    public int education;
    public int income;

    public String weixin;
    /**
     * Defaults to 0, so an instance that is never given a status reads as not opened.
     */
    public int status;//0-未开通，1-已开通
    /**
     * update_time and visit_time are stored as plain ints with no conversion here.
     */
    public int update_time;
    public int visit_time;




    //选手报名时信息
    public String request_weixin;
    public String request_content;
    /**
     * Starts at 0, the not-signed-up value, so a player with no request data reads as
     * unregistered. setRequest_status stores any int without checking it against the listed codes.
     */
    public int request_status;//0-未报名，1-待审核，2-通过，3-拒绝
    public int request_id;
    /**
     * check_status and check_reason sit beside request_status, but the class does not tie the
     * three together. A caller must set each one separately.
     */
    public int check_status;
    public String check_reason;
    /**
     * The identity fields are plain strings kept exactly as set. Nothing here formats or checks
     * them.
     */
    public String id_area;
    public String id_name;
    public String id_number;
    public String counter_introduce;

    public int getAge() {
        return age;
    }

    public String getCheck_reason() {
        return check_reason;
    }

    public int getCheck_status() {
        return check_status;
    }

    public String getCounter_introduce() {
        return counter_introduce;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getEducation() {
        return education;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public String getId_area() {
        return id_area;
    }

    public String getId_name() {
        return id_name;
    }

    public String getId_number() {
        return id_number;
    }

    public int getIncome() {
        return income;
    }

    public String getLoc_city_code() {
        return loc_city_code;
    }

    public String getLoc_city_name() {
        return loc_city_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRequest_content() {
        return request_content;
    }

    public int getRequest_id() {
        return request_id;
    }

    public int getRequest_status() {
        return request_status;
    }

    public String getRequest_weixin() {
        return request_weixin;
    }

    public String getSelf_introduce() {
        return self_introduce;
    }

    public int getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public int getVisit_time() {
        return visit_time;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCheck_reason(String check_reason) {
        this.check_reason = check_reason;
    }

    public void setCheck_status(int check_status) {
        this.check_status = check_status;
    }

    public void setCounter_introduce(String counter_introduce) {
        this.counter_introduce = counter_introduce;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId_area(String id_area) {
        this.id_area = id_area;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setLoc_city_code(String loc_city_code) {
        this.loc_city_code = loc_city_code;
    }

    public void setLoc_city_name(String loc_city_name) {
        this.loc_city_name = loc_city_name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRequest_content(String request_content) {
        this.request_content = request_content;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public void setRequest_status(int request_status) {
        this.request_status = request_status;
    }

    public void setRequest_weixin(String request_weixin) {
        this.request_weixin = request_weixin;
    }

    public void setSelf_introduce(String self_introduce) {
        this.self_introduce = self_introduce;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public void setVisit_time(int visit_time) {
        this.visit_time = visit_time;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
