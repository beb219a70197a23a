/*
 * Holds one jober profile: uid, gender and name fields, several free-text intros, job_name and
 * job_time, a status and verification result, three auth_*_url strings, the circle it belongs to,
 * a job_count and a look_time. Fields are public and several share one declaration line, which
 * changes nothing about them; each getter and setter just copies its value. Ints read 0 and
 * strings null until set. JoberJob nests one of these in its jober_info field.
 */
package com.evtavia.mobile.bean;

public class Jober {
    /**
     * uid and gender are both ints declared together; gender reads 0 until set.
     */
    public int uid, gender;
    public String realname, nickname, weixin;

    /**
     * Free-text fields whose setters apply no length or content checks.
     */
    public String self_intro, job_intro;
    public String service_intro, job_name, job_time;

    /**
     * status and verify_status are separate ints; changing one through its setter leaves the other
     * as it was.
     */
    public int status;
    public int verify_status;
    public int updated_time;
    /**
     * verify_reason is a separate String and is not cleared when verify_status changes.
     */
    public String verify_reason;

    /**
     * The three auth_*_url fields are stored independently; any of them may be null while the
     * others are set.
     */
    public String auth_card_url;
    public String auth_id_url;
    public String auth_other_url;

    /**
     * circle_id, circle_name and circle_url are plain copies; nothing here ties the name or url to
     * the id.
     */
    public int circle_id;
    public String circle_name;
    public String circle_url;
    /**
     * job_count is stored as given and not computed from any list of jobs.
     */
    public int job_count;

    /**
     * look_time is a String, while updated_time is an int.
     */
    public String look_time;

    public String getAuth_card_url() {
        return auth_card_url;
    }

    public String getAuth_id_url() {
        return auth_id_url;
    }

    public String getAuth_other_url() {
        return auth_other_url;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public String getCircle_url() {
        return circle_url;
    }

    public int getGender() {
        return gender;
    }

    public int getJob_count() {
        return job_count;
    }

    public String getJob_intro() {
        return job_intro;
    }

    public String getJob_name() {
        return job_name;
    }

    public String getJob_time() {
        return job_time;
    }

    public String getLook_time() {
        return look_time;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getSelf_intro() {
        return self_intro;
    }

    public String getService_intro() {
        return service_intro;
    }

    public int getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    public int getUpdated_time() {
        return updated_time;
    }

    public String getVerify_reason() {
        return verify_reason;
    }

    public int getVerify_status() {
        return verify_status;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setAuth_card_url(String auth_card_url) {
        this.auth_card_url = auth_card_url;
    }

    public void setAuth_id_url(String auth_id_url) {
        this.auth_id_url = auth_id_url;
    }

    public void setAuth_other_url(String auth_other_url) {
        this.auth_other_url = auth_other_url;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public void setCircle_url(String circle_url) {
        this.circle_url = circle_url;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setJob_count(int job_count) {
        this.job_count = job_count;
    }

    public void setJob_intro(String job_intro) {
        this.job_intro = job_intro;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public void setJob_time(String job_time) {
        this.job_time = job_time;
    }

    public void setLook_time(String look_time) {
        this.look_time = look_time;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setSelf_intro(String self_intro) {
        this.self_intro = self_intro;
    }

    public void setService_intro(String service_intro) {
        this.service_intro = service_intro;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdated_time(int updated_time) {
        this.updated_time = updated_time;
    }

    public void setVerify_reason(String verify_reason) {
        this.verify_reason = verify_reason;
    }

    public void setVerify_status(int verify_status) {
        this.verify_status = verify_status;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
