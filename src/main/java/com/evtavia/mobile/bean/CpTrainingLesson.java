/*
 * Holds one lesson of a training: its id tlid, a tid with the same name as the id in CpTraining, a
 * name, a fee as text, a description, a status and a weight. Each is public with a plain get/set
 * pair.
 */
package com.evtavia.mobile.bean;

// 每节课程
public class CpTrainingLesson {
    public int tlid;
    public int tid;
    public String name;
    /**
     * lesson_fee is text, so lesson fees are not summed here and pass through as received.
     */
    public String lesson_fee;
    public String description;
    public int status;
    /**
     * Nothing here orders lessons by weight. It is stored and returned unchanged.
     */
    public int weight;//权重

    public String getDescription() {
        return description;
    }

    public String getLesson_fee() {
        return lesson_fee;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getTid() {
        return tid;
    }

    public int getTlid() {
        return tlid;
    }

    public int getWeight() {
        return weight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLesson_fee(String lesson_fee) {
        this.lesson_fee = lesson_fee;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTlid(int tlid) {
        this.tlid = tlid;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
