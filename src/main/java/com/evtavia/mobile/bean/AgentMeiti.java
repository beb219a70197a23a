/*
 * Holds an on/off int flag and two account name strings, exposed both as public fields and through
 * unchecked getters and setters.
 */
package com.evtavia.mobile.bean;

public class AgentMeiti {
    /**
     * An int rather than a boolean, so any value is stored unchanged.
     */
    public int is_open;
    public String douyin_account;
    public String shipin_account;

    public String getDouyin_account() {
        return douyin_account;
    }

    public int getIs_open() {
        return is_open;
    }

    public String getShipin_account() {
        return shipin_account;
    }

    public void setDouyin_account(String douyin_account) {
        this.douyin_account = douyin_account;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public void setShipin_account(String shipin_account) {
        this.shipin_account = shipin_account;
    }
}
