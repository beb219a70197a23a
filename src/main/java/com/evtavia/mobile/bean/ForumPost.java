/*
 * Holds one forum post: int ids, flags and counters, text fields, a list of NodeFile entries and
 * nested author, company, topic and circle objects. It extends BaseBean and overrides getType and
 * setType, so code handling a post as a BaseBean reads and writes this class's type field. Each
 * accessor copies a value or reference in or out with no checks, and every field is public, so
 * callers can also skip the accessors. The nested objects and file_list stay null until set.
 */
package com.evtavia.mobile.bean;

import java.util.List;

public class ForumPost extends BaseBean {

    public int pid;
    public int circle_id;
    public int uid;
    public int company_id;
    public int topic_id;
    public int type;
    public int position;
    public int is_top;
    public int is_delete;
    /**
     * reply_num and like_num are plain stored counts; nothing here recomputes them from replies or
     * likes, so they change only through their setters or direct writes.
     */
    public int reply_num;
    public int like_num;
    public int created_time;
    public int updated_time;
    /**
     * An int flag, 0 unless set; setIs_like leaves like_num untouched, so the flag and the count
     * move independently.
     */
    public int is_like;
    public int circle_topic_type;

    /**
     * String fields default to null until set, so readers cannot assume they hold text.
     */
    public String title;
    public String content;
    public String sue_company;
    public String sue_weixin;
    public String sue_douyin;

    public String company_time;
    public String company_job;
    public String company_salary;
    public String circle_match_year;
    public String match_city_code;
    public String match_city_name;

    public String topic_name;

    /**
     * Returned and stored by reference: getFile_list hands back this list itself and setFile_list
     * keeps the caller's list, so later edits through either are seen by the post.
     */
    public List<NodeFile> file_list;

    public UserInfo getAuthor_info() {
        return author_info;
    }

    /**
     * Null until setAuthor_info or a direct write; getAuthor_info returns it as is.
     */
    public UserInfo author_info;

    public CpCompany getCompany_info() {
        return company_info;
    }

    public CpCompany company_info;

    public CircleTopic getTopic_info() {
        return topic_info;
    }

    /**
     * topic_info is a nested CircleTopic, separate from the flat topic_id and topic_name fields;
     * nothing here keeps them in step.
     */
    public CircleTopic topic_info;
    /**
     * circle_info has its accessors further down beside circle_id, and the two are set
     * independently.
     */
    public ZsCircle circle_info;


    public void setAuthor_info(UserInfo author_info) {
        this.author_info = author_info;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public ZsCircle getCircle_info() {
        return circle_info;
    }

    public String getCircle_match_year() {
        return circle_match_year;
    }

    public int getCircle_topic_type() {
        return circle_topic_type;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public void setCircle_info(ZsCircle circle_info) {
        this.circle_info = circle_info;
    }

    public void setCircle_match_year(String circle_match_year) {
        this.circle_match_year = circle_match_year;
    }

    public void setCircle_topic_type(int circle_topic_type) {
        this.circle_topic_type = circle_topic_type;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public void setCompany_info(CpCompany company_info) {
        this.company_info = company_info;
    }

    public void setTopic_info(CircleTopic topic_info) {
        this.topic_info = topic_info;
    }

    public int getPid() {
        return pid;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Returns the stored type with no mapping; it is 0 when never set.
     */
    @Override
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIs_top() {
        return is_top;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public int getReply_num() {
        return reply_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public int getCreated_time() {
        return created_time;
    }

    public int getUpdated_time() {
        return updated_time;
    }

    public String getContent() {
        return content;
    }

    public String getSue_company() {
        return sue_company;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Writes only this class's type field, with no check on the value.
     */
    @Override
    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }


    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setUpdated_time(int updated_time) {
        this.updated_time = updated_time;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setSue_company(String sue_company) {
        this.sue_company = sue_company;
    }

    public String getSue_weixin() {
        return sue_weixin;
    }

    public void setSue_weixin(String sue_weixin) {
        this.sue_weixin = sue_weixin;
    }

    public String getSue_douyin() {
        return sue_douyin;
    }

    public void setSue_douyin(String sue_douyin) {
        this.sue_douyin = sue_douyin;
    }

    public String getCompany_job() {
        return company_job;
    }

    public void setCompany_job(String company_job) {
        this.company_job = company_job;
    }

    public String getCompany_salary() {
        return company_salary;
    }

    public void setCompany_salary(String company_salary) {
        this.company_salary = company_salary;
    }

    public String getCompany_time() {
        return company_time;
    }

    public void setCompany_time(String company_time) {
        this.company_time = company_time;
    }

    /**
     * Returns null when no list was ever set; unlike ForumReply.getReply_list it does not create
     * an empty one.
     */
    public List<NodeFile> getFile_list() {
        return file_list;
    }

    public void setFile_list(List<NodeFile> file_list) {
        this.file_list = file_list;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    /**
     * match_city_code and match_city_name are set independently, so nothing here ensures the name
     * belongs to the code.
     */
    public String getMatch_city_code() {
        return match_city_code;
    }

    public String getMatch_city_name() {
        return match_city_name;
    }

    public void setMatch_city_code(String match_city_code) {
        this.match_city_code = match_city_code;
    }

    public void setMatch_city_name(String match_city_name) {
        this.match_city_name = match_city_name;
    }
}
