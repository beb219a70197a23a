/*
 * Holds one notice with two user ids, uid and from_uid, a UserInfo object, a type code, content
 * and quote text, a node reference made of node_type, node_id and node_id_sel, a param string and
 * an int creation time. Every field is public, and its setter stores the argument unchecked.
 */
package com.evtavia.mobile.bean;

// 通知
public class Notification {
    public int nid;
    public int uid;
    public int from_uid;
    /**
     * Stored separately from from_uid, with nothing here linking the two; it is null until set, so
     * check it before reading its fields.
     */
    public UserInfo from_user_info;
    public int type;
    public String content;
    public String quote;
    public int node_type;
    public int node_id;
    public int node_id_sel;
    /**
     * param is an opaque string, and its format is not parsed here.
     */
    public String param;
    /**
     * An int, so it cannot hold millisecond epoch values, which are larger than 2,147,483,647.
     */
    public int created_time;

    public int getNid() {
        return nid;
    }

    public int getUid() {
        return uid;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public UserInfo getFrom_user_info() {
        return from_user_info;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getQuote() {
        return quote;
    }

    public int getNode_type() {
        return node_type;
    }

    public int getNode_id() {
        return node_id;
    }

    public int getNode_id_sel() {
        return node_id_sel;
    }

    public String getParam() {
        return param;
    }

    public int getCreated_time() {
        return created_time;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public void setFrom_user_info(UserInfo from_user_info) {
        this.from_user_info = from_user_info;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setNode_type(int node_type) {
        this.node_type = node_type;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public void setNode_id_sel(int node_id_sel) {
        this.node_id_sel = node_id_sel;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }
}
