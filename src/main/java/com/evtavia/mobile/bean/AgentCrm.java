/*
 * Plain mutable record of seven fields describing one contact entry; the getters and setters copy
 * values straight in and out, and the public fields can be written directly, bypassing them.
 */
package com.evtavia.mobile.bean;

public class AgentCrm {
    public String source;
    /**
     * Int that reads 0 when never set.
     */
    public int reg_time;
    public String user_desc;
    public String weixin_name;
    /**
     * Kept as text, so leading zeros or separators survive unchanged; null until set.
     */
    public String telphone;
    /**
     * An int counter with no bounds enforced; setConsult_click accepts negatives.
     */
    public int consult_click;
    public int uid;

    public int getConsult_click() {
        return consult_click;
    }

    public int getReg_time() {
        return reg_time;
    }

    public String getSource() {
        return source;
    }

    public String getTelphone() {
        return telphone;
    }

    public int getUid() {
        return uid;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public void setConsult_click(int consult_click) {
        this.consult_click = consult_click;
    }

    public void setReg_time(int reg_time) {
        this.reg_time = reg_time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }

    public void setWeixin_name(String weixin_name) {
        this.weixin_name = weixin_name;
    }
}
