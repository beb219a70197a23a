/*
 * Holds one task entry. It has an id, a title, a cover image and a web URL string. Price and
 * enroll count are text, and status, result, category, type and weight are int codes. Every field
 * is public with a get/set pair that stores and returns it unchanged. CpTaskType keeps lists of
 * these objects under a title.
 */
package com.evtavia.mobile.bean;

//任务列表
public class CpTask {
    public int tid;
    public String title;
    public String cover_image;
    public String web_url;
    public String price;
    public String specials;
    /**
     * status and result_status are independent ints. Setting one never changes the other, and both
     * read 0 until set.
     */
    public int status;
    /**
     * result_id reads 0 until set, so 0 is what a caller sees when no result id was given.
     */
    public int result_id;
    public int result_status;
    /**
     * Stored as a plain int with no conversion here.
     */
    public int created_time;
    public String result_desc;//审核描述或拒绝描述
    /**
     * weight, category and type are bare ints. This class neither sorts by weight nor checks the
     * codes.
     */
    public int weight;
    public int category;
    public int type;
    /**
     * enroll_num is text, like price, so both pass through as received without numeric parsing.
     */
    public String enroll_num;

    public int getCategory() {
        return category;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getCreated_time() {
        return created_time;
    }

    public String getEnroll_num() {
        return enroll_num;
    }

    public String getPrice() {
        return price;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public int getResult_id() {
        return result_id;
    }

    public int getResult_status() {
        return result_status;
    }

    public String getSpecials() {
        return specials;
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

    public int getType() {
        return type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public int getWeight() {
        return weight;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setResult_desc(String result_desc) {
        this.result_desc = result_desc;
    }

    public void setResult_id(int result_id) {
        this.result_id = result_id;
    }

    public void setResult_status(int result_status) {
        this.result_status = result_status;
    }

    public void setSpecials(String specials) {
        this.specials = specials;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
