/*
 * Holds one training detail record. It has an id, a title and a status; fee and applicant count as
 * text; a type, a weight and a training mode code; city, time and requirement texts; a cover
 * image, a description and two employment texts. Each field is public with a getter and setter
 * that store and return values unchanged. The accessors are not in field order, with weight first
 * and train_net last, but each pair still maps to the field of the same name.
 */
package com.evtavia.mobile.bean;

// 培训详情接口返回的类
public class CpTraining {
    public int tid;
    public String title;

    public int status;
    /**
     * training_fee and apply_num are text, so they are shown as received and are not summed or
     * compared here.
     */
    public String training_fee;
    public String apply_num;
    public int type;
    public int weight;

    /**
     * train_net is a bare int code, 0 until set, unlike the neighbouring train_ fields, which are
     * strings.
     */
    public int train_net;
    public String train_city;
    /**
     * train_time is free text, not a parsed date, so any format passes through.
     */
    public String train_time;
    public String train_demand;

    public String cover_image;
    public String description;
    /**
     * employ_simple and employ_des are separate strings, and neither is derived from the other.
     */
    public String employ_simple;
    public String employ_des;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getApply_num() {
        return apply_num;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getDescription() {
        return description;
    }

    public String getEmploy_des() {
        return employ_des;
    }

    public String getEmploy_simple() {
        return employ_simple;
    }

    public int getStatus() {
        return status;
    }

    public int getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getTrain_city() {
        return train_city;
    }

    public String getTrain_demand() {
        return train_demand;
    }

    public String getTrain_time() {
        return train_time;
    }

    public String getTraining_fee() {
        return training_fee;
    }

    public int getType() {
        return type;
    }

    public void setApply_num(String apply_num) {
        this.apply_num = apply_num;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmploy_des(String employ_des) {
        this.employ_des = employ_des;
    }

    public void setEmploy_simple(String employ_simple) {
        this.employ_simple = employ_simple;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrain_city(String train_city) {
        this.train_city = train_city;
    }

    public void setTrain_demand(String train_demand) {
        this.train_demand = train_demand;
    }

    public void setTrain_time(String train_time) {
        this.train_time = train_time;
    }

    public void setTraining_fee(String training_fee) {
        this.training_fee = training_fee;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrain_net() {
        return train_net;
    }

    public void setTrain_net(int train_net) {
        this.train_net = train_net;
    }
}
