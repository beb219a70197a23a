/*
 * Holds one job posted by a jober: int jid, jober_uid, verify, updated_time and status, several
 * strings including salary and fail_reason, a circle_name, and the jober's full Jober record in
 * jober_info. Accessors copy values and references unchanged, and all fields are public.
 */
package com.evtavia.mobile.bean;

public class JoberJob {
    /**
     * verify and status are separate ints, each 0 until set; fail_reason is stored independently
     * of verify.
     */
    public int jid, jober_uid, verify, updated_time, status;
    /**
     * nickname and avatar_url are held here as flat strings apart from jober_info, and salary is
     * text rather than a number.
     */
    public String demand, name, description, other, nickname, avatar_url, salary, fail_reason;
    public String circle_name;

    /**
     * jober_uid and jober_info are set separately; neither setter updates the other, so
     * jober_info.uid and jober_uid can hold different values.
     */
    public Jober jober_info;

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public String getDemand() {
        return demand;
    }

    public String getDescription() {
        return description;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public int getJid() {
        return jid;
    }

    /**
     * Returns the stored Jober reference itself, or null if none was set.
     */
    public Jober getJober_info() {
        return jober_info;
    }

    public int getJober_uid() {
        return jober_uid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOther() {
        return other;
    }

    public String getSalary() {
        return salary;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdated_time() {
        return updated_time;
    }

    public int getVerify() {
        return verify;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public void setJober_info(Jober jober_info) {
        this.jober_info = jober_info;
    }

    public void setJober_uid(int jober_uid) {
        this.jober_uid = jober_uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdated_time(int updated_time) {
        this.updated_time = updated_time;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }
}
