/*
 * Groups tasks under one title: a title string plus a list of CpTask, with plain get/set
 * accessors.
 */
package com.evtavia.mobile.bean;

import java.util.List;

// 以分类显示任务列表bean
public class CpTaskType {
    public String title;
    /**
     * Null until set. The getter returns this same list, so edits made through it change this
     * object's contents.
     */
    public List<CpTask> task_list;

    public List<CpTask> getTask_list() {
        return task_list;
    }

    public String getTitle() {
        return title;
    }

    public void setTask_list(List<CpTask> task_list) {
        this.task_list = task_list;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
