/*
 * Models one chat message: the sender and receiver ids, a type code, a text, file or node payload,
 * and read and send state. The type decides which payload fields apply, and the others stay null
 * or 0. A failed message can be cloned with the copy constructor and given a fresh send_time, so
 * the new send can be paired with its own result.
 */
package com.evtavia.mobile.bean;

// 聊天消息
public class MessageContent {
    public int cid;
    public int uid;
    public int to_uid;
    public int type;    // 0-文字，1-图片，3-节点
    public String txt_content;
    public String file_url;
    public int node_id;
    public int node_type;
    public String node_title;
    /**
     * node_price is a String, unlike ProductInfo.price, so it is shown as given and never parsed
     * here.
     */
    public String node_price;
    public int is_read;
    public int send_status;    // 1-发送失败
    /**
     * created_time is an int, so it cannot hold a millisecond epoch value the way send_time does,
     * because such values exceed 10^12 while an int stops at 2,147,483,647; scale one of them
     * before comparing the two.
     */
    public int created_time;
    public long send_time;    // 本地发送时间（毫秒），用来对应发送结果

    public MessageContent() {
    }

    /**
     * Copies what the message says and whom it is between, for resending. cid, is_read,
     * send_status, created_time and send_time keep their defaults: the copy is a new send.
     */
    public MessageContent(MessageContent other) {
        // other must not be null; a null argument throws NullPointerException on this first read.
        this.uid = other.uid;
        this.to_uid = other.to_uid;
        this.type = other.type;
        // Strings are shared by reference with other, but String is immutable, and reassigning a
        // field on either object later does not affect the other.
        this.txt_content = other.txt_content;
        this.file_url = other.file_url;
        this.node_id = other.node_id;
        this.node_type = other.node_type;
        this.node_title = other.node_title;
        this.node_price = other.node_price;
    }

    public int getCid() {
        return cid;
    }

    public int getUid() {
        return uid;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public int getType() {
        return type;
    }

    public String getTxt_content() {
        return txt_content;
    }

    public String getFile_url() {
        return file_url;
    }

    public int getNode_id() {
        return node_id;
    }

    public int getNode_type() {
        return node_type;
    }

    public String getNode_title() {
        return node_title;
    }

    public String getNode_price() {
        return node_price;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getSend_status() {
        return send_status;
    }

    public int getCreated_time() {
        return created_time;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTxt_content(String txt_content) {
        this.txt_content = txt_content;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public void setNode_type(int node_type) {
        this.node_type = node_type;
    }

    public void setNode_title(String node_title) {
        this.node_title = node_title;
    }

    public void setNode_price(String node_price) {
        this.node_price = node_price;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }
}
