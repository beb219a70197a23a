/*
 * Holds one comment under a training detail: its own id tcid, a tid with the same name as the id
 * in CpTraining, a creation time, text, a status and a weight. Each is public with a plain get/set
 * pair.
 */
package com.evtavia.mobile.bean;

// 培训详情页下的更多评论bean
public class CpTrainingComment {
    public int tcid;
    public int tid;
    public int created_time;
    public String content;
    public int status;
    /**
     * weight is only stored. No ordering is applied in this class.
     */
    public int weight;//权重

    public String getContent() {
        return content;
    }

    public int getCreated_time() {
        return created_time;
    }

    public int getStatus() {
        return status;
    }

    public int getTcid() {
        return tcid;
    }

    public int getTid() {
        return tid;
    }

    public int getWeight() {
        return weight;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTcid(int tcid) {
        this.tcid = tcid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
