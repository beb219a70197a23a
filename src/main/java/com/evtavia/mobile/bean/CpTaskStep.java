/*
 * Holds one step of a task's progress. It has the task id, a step id and number, and int codes for
 * input kind and image kind. Strings hold the text to copy, the user input, the content and an
 * image URL. Each field is public with a plain get/set pair.
 */
package com.evtavia.mobile.bean;

// 任务单项进度bean
public class CpTaskStep {
    public int task_id;
    public int sid;
    /**
     * step_num is stored as given. Nothing here checks order or uniqueness across steps, so
     * duplicates are kept.
     */
    public int step_num;
    /**
     * input_type and img_type are int codes with no values defined here, and both read 0 until
     * set.
     */
    public int input_type;

    public int img_type;

    public String copy_text;
    public String input_content;

    public String content;
    public String img_url;

    public String getContent() {
        return content;
    }

    public String getCopy_text() {
        return copy_text;
    }

    public int getImg_type() {
        return img_type;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getInput_content() {
        return input_content;
    }

    public int getInput_type() {
        return input_type;
    }

    public int getSid() {
        return sid;
    }

    public int getStep_num() {
        return step_num;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCopy_text(String copy_text) {
        this.copy_text = copy_text;
    }

    public void setImg_type(int img_type) {
        this.img_type = img_type;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setInput_content(String input_content) {
        this.input_content = input_content;
    }

    public void setInput_type(int input_type) {
        this.input_type = input_type;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setStep_num(int step_num) {
        this.step_num = step_num;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }
}
