/*
 * Holds one user's profile as public fields with getters and setters: identity and display
 * strings, location and company text, and a set of int counters and switches. There is no logic.
 * Every String starts null and every int starts 0, so an unset count reads as zero and cannot be
 * told apart from a real zero. UserBlack and WeixinApply each embed one of these objects.
 */
package com.evtavia.mobile.bean;

// 用户信息
public class UserInfo {
    /**
     * uid is an int with no range check. Elsewhere in this document an id of 0 or below is treated
     * as absent, as AgentCardView does for the agent uid and JobCompanyView does for cid.
     */
    public int uid;
    public String nickname;
    public String avatar_url;
    public int user_type;
    public int gender;
    /**
     * birthday and city_code are plain strings; no date or code format is parsed or enforced here.
     */
    public String birthday;
    public String city_code;
    public String city_name;
    public String company;
    public String signature;
    public int circle_id;
    /**
     * The four counts are separate ints with no link to any list, so they change only when a
     * setter or a direct field write changes them.
     */
    public int company_num;
    public int follow_num;
    public int fan_num;
    public int joining_num;
    public int customer_role_type;
    /**
     * is_agent and is_spreader are ints, not booleans, and no constant here fixes which values
     * mean yes.
     */
    public int is_agent;
    public int is_spreader;
    public int relation;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getUser_type() {
        return user_type;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCompany() {
        return company;
    }

    public String getSignature() {
        return signature;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public int getCompany_num() {
        return company_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public int getFan_num() {
        return fan_num;
    }

    public int getJoining_num() {
        return joining_num;
    }

    public int getCustomer_role_type() {
        return customer_role_type;
    }

    public int getIs_agent() {
        return is_agent;
    }

    public int getIs_spreader() {
        return is_spreader;
    }

    public int getRelation() {
        return relation;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public void setCompany_num(int company_num) {
        this.company_num = company_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public void setFan_num(int fan_num) {
        this.fan_num = fan_num;
    }

    public void setJoining_num(int joining_num) {
        this.joining_num = joining_num;
    }

    public void setCustomer_role_type(int customer_role_type) {
        this.customer_role_type = customer_role_type;
    }

    public void setIs_agent(int is_agent) {
        this.is_agent = is_agent;
    }

    public void setIs_spreader(int is_spreader) {
        this.is_spreader = is_spreader;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
