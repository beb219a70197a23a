/*
 * Plain record for one topic: name, description and cover image strings plus int fields for type,
 * weight, a hot flag and an id, each with a direct getter and setter.
 */
package com.evtavia.mobile.bean;

public class CircleTopic {
    public String topic_name;
    public String cover_image;
    public int topic_type;
    /**
     * An int with no range enforced here; negatives and 0 are stored as given.
     */
    public int weight;
    /**
     * Flag stored as an int, not a boolean, so the setter accepts any value.
     */
    public int is_hot;
    public String description;
    public int tid;
    public String getCover_image() {
        return cover_image;
    }

    public String getDescription() {
        return description;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getTid() {
        return tid;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public int getTopic_type() {
        return topic_type;
    }

    public int getWeight() {
        return weight;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public void setTopic_type(int topic_type) {
        this.topic_type = topic_type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
