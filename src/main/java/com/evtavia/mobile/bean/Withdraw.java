/*
 * Holds one withdrawal record as plain data. Each field is public and also has a getter and a
 * setter that read or write it directly, with no checks, conversion or derived values, so a direct
 * field write and a setter call have the same effect.
 */
package com.evtavia.mobile.bean;

public class Withdraw {

    /**
     * 提现ID
     */
    public int wid;
    /**
     * 提现用户编号
     */
    public int uid;
    /**
     * 提现方式
     */
    public int shop_type;
    /**
     * 提现金额
     */
    public String money;
    /**
     * 收款账号
     */
    public String pay_account;
    /**
     * 收款账号姓名
     */
    public String pay_account_name;
    /**
     * 提现状态
     */
    public int status;
    /**
     * 提现时间
     */
    public int created_time;
    /**
     * 拒绝原因
     */
    public String reason;

    /**
     * An unset record reads 0 here, the int default, as do wid, uid, shop_type and status; the
     * meaning of each status or shop_type number is not defined in this class.
     */
    public int getCreated_time() {
        return created_time;
    }

    /**
     * Returns the amount as the stored text; nothing here parses or rounds it, so number format
     * and null handling rest with the caller.
     */
    public String getMoney() {
        return money;
    }

    public String getPay_account() {
        return pay_account;
    }

    public String getPay_account_name() {
        return pay_account_name;
    }

    public String getReason() {
        return reason;
    }

    public int getShop_type() {
        return shop_type;
    }

    public int getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    public int getWid() {
        return wid;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPay_account(String pay_account) {
        this.pay_account = pay_account;
    }

    public void setPay_account_name(String pay_account_name) {
        this.pay_account_name = pay_account_name;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShop_type(int shop_type) {
        this.shop_type = shop_type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }
}
