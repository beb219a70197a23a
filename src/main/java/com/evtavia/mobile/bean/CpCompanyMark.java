/*
 * Holds one mark entry: job name and job score text, beyond, description and score description
 * strings, an int mid and an int percent, each with a pass-through getter and setter.
 */
package com.evtavia.mobile.bean;

public class CpCompanyMark {
    public String job_name;
    /**
     * A String, so numeric comparison requires parsing first.
     */
    public String job_score;
    public int mid;
    public String beyond;
    public String description;
    public String score_des;
    /**
     * Plain int with no bounds enforced; the setter accepts values below 0 or above 100 unchanged.
     */
    public int percent;
    public String getBeyond() {
        return beyond;
    }

    public String getDescription() {
        return description;
    }

    public String getJob_name() {
        return job_name;
    }

    public String getJob_score() {
        return job_score;
    }

    public int getMid() {
        return mid;
    }

    public int getPercent() {
        return percent;
    }

    public String getScore_des() {
        return score_des;
    }

    public void setBeyond(String beyond) {
        this.beyond = beyond;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public void setJob_score(String job_score) {
        this.job_score = job_score;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setScore_des(String score_des) {
        this.score_des = score_des;
    }
}
