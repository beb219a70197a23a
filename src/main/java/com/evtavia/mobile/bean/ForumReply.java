/*
 * Holds one reply: int ids, flags and counts, the reply text and an image_name, the author's
 * UserInfo and a reply_list of further ForumReply objects, so replies can nest to any depth.
 * getReply_list is the one accessor with logic, creating and storing an empty ArrayList when the
 * list is null. Every other accessor copies its value unchanged.
 */
package com.evtavia.mobile.bean;

import java.util.ArrayList;
import java.util.List;

public class ForumReply {
    public int rid;
    public int uid;
    public int rid_floor;
    public int pid;
    public int to_rid;
    public int to_uid;
    public int is_like;
    public int is_delete;
    public int is_author;
    /**
     * A stored count only; it is not derived from reply_list, so the two can disagree, for example
     * reply_num 5 with a list holding 2 entries.
     */
    public int reply_num;
    public int like_num;
    public String to_nickname;
    public String content;
    public String image_name;
    public int created_time;

    public UserInfo author_info;

    /**
     * Can be null when read directly as a field; only getReply_list guarantees a non-null list.
     */
    public List<ForumReply> reply_list;

    public UserInfo getAuthor_info() {
        return author_info;
    }

    public String getContent() {
        return content;
    }

    public int getCreated_time() {
        return created_time;
    }

    public String getImage_name() {
        return image_name;
    }

    public int getIs_author() {
        return is_author;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public int getIs_like() {
        return is_like;
    }

    public int getLike_num() {
        return like_num;
    }

    public int getPid() {
        return pid;
    }

    /**
     * On the first call with a null list it stores a new empty ArrayList and returns it, so adds
     * made through the returned list stay on this reply and later calls return that same list.
     */
    public List<ForumReply> getReply_list() {
        if (reply_list == null) {
            reply_list = new ArrayList<>();
        }
        return reply_list;
    }

    public int getReply_num() {
        return reply_num;
    }

    public int getRid() {
        return rid;
    }

    public int getRid_floor() {
        return rid_floor;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public int getTo_rid() {
        return to_rid;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public int getUid() {
        return uid;
    }

    public void setAuthor_info(UserInfo author_info) {
        this.author_info = author_info;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setIs_author(int is_author) {
        this.is_author = is_author;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Passing null is allowed; the next getReply_list call then replaces it with a fresh empty
     * list.
     */
    public void setReply_list(List<ForumReply> reply_list) {
        this.reply_list = reply_list;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setRid_floor(int rid_floor) {
        this.rid_floor = rid_floor;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public void setTo_rid(int to_rid) {
        this.to_rid = to_rid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
