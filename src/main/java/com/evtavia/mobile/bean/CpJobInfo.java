/*
 * Holds one job detail record as public fields, with a get/set pair for each field, so a caller
 * can read or write a value directly or through the accessor and both reach the same field. No
 * method checks, converts or derives anything: each setter stores its argument as given and each
 * getter returns it unchanged. Numeric codes stay raw ints, while salary and enrollment count stay
 * text.
 */
package com.evtavia.mobile.bean;

// 招聘详情返回类
public class CpJobInfo {
    /**
     * setType stores any int without checking it against the listed codes, and an instance that
     * was never set reads 0, which matches none of them.
     */
    public int type;//1-招聘，2-众包，3-赛事，4-旅游
    /**
     * A new instance reads 0 here, the same value as the not-yet-reviewed code, until setStatus is
     * called.
     */
    public int status;//1-已审核，2-未通过，0-未审核
    public String title;
    public int did;
    public int jid;
    public int company_id;
    public int province_id;
    /**
     * The city is kept twice, as a code and as a display name. Their setters are separate, so
     * nothing keeps the two in step.
     */
    public String city_code;
    public String city_name;
    public String district_name;
    public String address;
    public String specials;

    /**
     * Salary and enroll_num are text, so they pass through as received and are never parsed here.
     * Both are null until set.
     */
    public String salary;
    public String enroll_num;
    /**
     * Stored as an int with no conversion or unit attached in this class. is_rec below is likewise
     * a bare int with no checked range.
     */
    public int updated_time;
    public int is_rec;

    //概览
    public int mode;//简历来源设置
    /**
     * Each info_ text is an independent string, null until set, and none is built from the others.
     */
    public String info_demand;//招聘要求
    public String info_work;//工作内容
    public String info_other;//其他关注
    public String info_salary;//薪资福利
    public String info_diary;//工作日记

    //视频
    public String video_url;
    public String video_img_url;
    public int video_duration;

    /**
     * Getters return the field as it is. For strings this is the stored reference, or null when
     * the field was never set.
     */
    public String getAddress() {
        return address;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getDid() {
        return did;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getEnroll_num() {
        return enroll_num;
    }

    public String getInfo_demand() {
        return info_demand;
    }

    public String getInfo_diary() {
        return info_diary;
    }

    public String getInfo_other() {
        return info_other;
    }

    public String getInfo_salary() {
        return info_salary;
    }

    public String getInfo_work() {
        return info_work;
    }

    public int getIs_rec() {
        return is_rec;
    }

    public int getJid() {
        return jid;
    }

    public int getMode() {
        return mode;
    }

    public int getProvince_id() {
        return province_id;
    }

    public String getSalary() {
        return salary;
    }

    public String getSpecials() {
        return specials;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUpdated_time() {
        return updated_time;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public String getVideo_img_url() {
        return video_img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    /**
     * Setters replace the field with the argument as given, including null, with no validation.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    public void setInfo_demand(String info_demand) {
        this.info_demand = info_demand;
    }

    public void setInfo_diary(String info_diary) {
        this.info_diary = info_diary;
    }

    public void setInfo_other(String info_other) {
        this.info_other = info_other;
    }

    public void setInfo_salary(String info_salary) {
        this.info_salary = info_salary;
    }

    public void setInfo_work(String info_work) {
        this.info_work = info_work;
    }

    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setSpecials(String specials) {
        this.specials = specials;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_time(int updated_time) {
        this.updated_time = updated_time;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_img_url(String video_img_url) {
        this.video_img_url = video_img_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
