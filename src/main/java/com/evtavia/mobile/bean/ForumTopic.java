/*
 * Holds one topic record: int values auth_publish, cate_id, post_num, tid and weight plus
 * cover_image, topic_description and topic_name strings, each with a getter and setter that pass
 * values through unchanged.
 */
package com.evtavia.mobile.bean;

public class ForumTopic {
    /**
     * auth_publish is an int, not a boolean, so it reads 0 until set.
     */
    public int auth_publish;
    public int cate_id;
    /**
     * post_num is stored as given; nothing here counts posts to derive it.
     */
    public int post_num;
    public int tid;
    /**
     * weight is only stored; this class does no ordering by it.
     */
    public int weight;
    public String cover_image;
    public String topic_description;
    public String topic_name;

    public int getAuth_publish() {
        return auth_publish;
    }

    public int getCate_id() {
        return cate_id;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getPost_num() {
        return post_num;
    }

    public int getTid() {
        return tid;
    }

    public String getTopic_description() {
        return topic_description;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public int getWeight() {
        return weight;
    }

    public void setAuth_publish(int auth_publish) {
        this.auth_publish = auth_publish;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setPost_num(int post_num) {
        this.post_num = post_num;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTopic_description(String topic_description) {
        this.topic_description = topic_description;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
