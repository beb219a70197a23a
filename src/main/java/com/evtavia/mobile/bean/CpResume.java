/*
 * Holds one resume. Hoped-for job, area and salary are text; job status, education and experience
 * are int codes; the current city is kept as a code plus a name. Personal details follow: gender,
 * image, real name, phone and birthday. Each field is public with a getter and setter that store
 * and return the value unchanged, with no parsing or checking.
 */
package com.evtavia.mobile.bean;

// 简历bean
public class CpResume {
    public int uid;
    public String hope_job;
    public String hope_area;//期望工作地
    public String hope_salary;//期望薪资

    /**
     * These int codes have no values defined in this class, and each reads 0 until set.
     */
    public int job_status;//在职状态
    public int education;//学历
    public int experience;//工作经验
    /**
     * The city code and name are set separately, so nothing keeps them consistent.
     */
    public String loc_city_code;//所在城市代码
    public String loc_city_name;//所在城市

    public int gender;
    public String cover_image;
    public String realname;
    /**
     * telphone and birthday are plain strings with no enforced format, so an empty or malformed
     * value is stored as it is.
     */
    public String telphone;
    public String birthday;

    public String getBirthday() {
        return birthday;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getEducation() {
        return education;
    }

    public int getExperience() {
        return experience;
    }

    public int getGender() {
        return gender;
    }

    public String getHope_area() {
        return hope_area;
    }

    public String getHope_job() {
        return hope_job;
    }

    public String getHope_salary() {
        return hope_salary;
    }

    public int getJob_status() {
        return job_status;
    }

    public String getLoc_city_code() {
        return loc_city_code;
    }

    public String getLoc_city_name() {
        return loc_city_name;
    }

    public String getRealname() {
        return realname;
    }

    public String getTelphone() {
        return telphone;
    }

    public int getUid() {
        return uid;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHope_area(String hope_area) {
        this.hope_area = hope_area;
    }

    public void setHope_job(String hope_job) {
        this.hope_job = hope_job;
    }

    public void setHope_salary(String hope_salary) {
        this.hope_salary = hope_salary;
    }

    public void setJob_status(int job_status) {
        this.job_status = job_status;
    }

    public void setLoc_city_code(String loc_city_code) {
        this.loc_city_code = loc_city_code;
    }

    public void setLoc_city_name(String loc_city_name) {
        this.loc_city_name = loc_city_name;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
