/*
 * Carries a withdrawable balance with the payout account and name, plus a list of bill IDs and a
 * time, as public fields mirrored by getters and setters that only read or assign them.
 */
package com.evtavia.mobile.bean;

public class WithdrawAccount {
    public String alipay_account;  //支付宝账号
    public String alipay_name;     //支付宝姓名
    /**
     * The ID list is one string; the bean neither splits it nor checks its separator.
     */
    public String bill_ids;        //账单ID列表
    public int last_time;          //最近时间
    public String money_available; //可提现金额

    public String getAlipay_account() {
        return alipay_account;
    }

    public String getAlipay_name() {
        return alipay_name;
    }

    public String getBill_ids() {
        return bill_ids;
    }

    public int getLast_time() {
        return last_time;
    }

    public String getMoney_available() {
        return money_available;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public void setAlipay_name(String alipay_name) {
        this.alipay_name = alipay_name;
    }

    public void setBill_ids(String bill_ids) {
        this.bill_ids = bill_ids;
    }

    public void setLast_time(int last_time) {
        this.last_time = last_time;
    }

    public void setMoney_available(String money_available) {
        this.money_available = money_available;
    }
}
