/*
 * Pairs a title with a list of CpTraining entries. The list is stored and returned as the same
 * reference and may be null or empty.
 */
package com.evtavia.mobile.bean;

import java.util.List;

// 培训分类
public class TrainingCategory {
    public String title;
    public List<CpTraining> training_list;

    public String getTitle() {
        return title;
    }

    public List<CpTraining> getTraining_list() {
        return training_list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTraining_list(List<CpTraining> training_list) {
        this.training_list = training_list;
    }
}
