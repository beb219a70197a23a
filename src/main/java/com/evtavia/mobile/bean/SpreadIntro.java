/*
 * Groups five unrelated values with no logic between them. Four are kept as strings, including
 * money_register and rate_enroll_job, so any formatting or arithmetic on them is left to the
 * caller.
 */
package com.evtavia.mobile.bean;

// 推广员介绍
public class SpreadIntro {
    public String expect_des;
    public String spread_way;
    public String money_register;
    /**
     * This is the only int field. It defaults to 0 when never set, and nothing here limits its
     * range.
     */
    public int register_limit;
    public String rate_enroll_job;

    public String getExpect_des() {
        return expect_des;
    }

    public String getSpread_way() {
        return spread_way;
    }

    public String getMoney_register() {
        return money_register;
    }

    public int getRegister_limit() {
        return register_limit;
    }

    public String getRate_enroll_job() {
        return rate_enroll_job;
    }

    public void setExpect_des(String expect_des) {
        this.expect_des = expect_des;
    }

    public void setSpread_way(String spread_way) {
        this.spread_way = spread_way;
    }

    public void setMoney_register(String money_register) {
        this.money_register = money_register;
    }

    public void setRegister_limit(int register_limit) {
        this.register_limit = register_limit;
    }

    public void setRate_enroll_job(String rate_enroll_job) {
        this.rate_enroll_job = rate_enroll_job;
    }
}
