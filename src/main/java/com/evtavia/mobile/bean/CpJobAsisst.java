/*
 * Holds a name, an int hid and two URL strings for one entry, each public and paired with a getter
 * and setter that do no checking.
 */
package com.evtavia.mobile.bean;

public class CpJobAsisst {
    /**
     * Both URL fields stay null until set.
     */
    public String complain_url;
    public int hid;
    public String name;
    public String weixin_url;

    public String getComplain_url() {
        return complain_url;
    }

    public int getHid() {
        return hid;
    }

    public String getName() {
        return name;
    }

    public String getWeixin_url() {
        return weixin_url;
    }

    public void setComplain_url(String complain_url) {
        this.complain_url = complain_url;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }
}
