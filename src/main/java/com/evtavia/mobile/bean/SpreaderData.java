/*
 * Groups income figures as strings, several counts and agent_uid as ints, a string array and two
 * int switches. The class does no arithmetic: income_total and income_withdraw stay text, and
 * every int defaults to 0 until set.
 */
package com.evtavia.mobile.bean;

// 推广员首页数据
public class SpreaderData {
    public int agent_uid;
    public String income_total;
    public String income_withdraw;
    public int reg_num;
    public int reg_spread_num;
    public int job_num;
    /**
     * The array is stored and returned as the same reference, so a caller that edits the returned
     * array changes this object. It may be null.
     */
    public String[] income_rule;
    /**
     * No constant here says which value of show_partner or show_vlog means shown; the readers of
     * these two ints decide that.
     */
    public int show_partner;
    public int show_vlog;

    public int getAgent_uid() {
        return agent_uid;
    }

    public String getIncome_total() {
        return income_total;
    }

    public String getIncome_withdraw() {
        return income_withdraw;
    }

    public int getReg_num() {
        return reg_num;
    }

    public int getReg_spread_num() {
        return reg_spread_num;
    }

    public int getJob_num() {
        return job_num;
    }

    public String[] getIncome_rule() {
        return income_rule;
    }

    public int getShow_partner() {
        return show_partner;
    }

    public int getShow_vlog() {
        return show_vlog;
    }

    public void setAgent_uid(int agent_uid) {
        this.agent_uid = agent_uid;
    }

    public void setIncome_total(String income_total) {
        this.income_total = income_total;
    }

    public void setIncome_withdraw(String income_withdraw) {
        this.income_withdraw = income_withdraw;
    }

    public void setReg_num(int reg_num) {
        this.reg_num = reg_num;
    }

    public void setReg_spread_num(int reg_spread_num) {
        this.reg_spread_num = reg_spread_num;
    }

    public void setJob_num(int job_num) {
        this.job_num = job_num;
    }

    public void setIncome_rule(String[] income_rule) {
        this.income_rule = income_rule;
    }

    public void setShow_partner(int show_partner) {
        this.show_partner = show_partner;
    }

    public void setShow_vlog(int show_vlog) {
        this.show_vlog = show_vlog;
    }
}
