/*
 * Holds a promoter's summary: three counts as ints and two income amounts as text. Each is a
 * public field with a plain get/set pair.
 */
package com.evtavia.mobile.bean;

//推广员
public class CpPartner {

    //推广状况
    public int count_company;
    /**
     * The counts default to 0 until set, and their setters accept any int, negatives included.
     */
    public int count_job;
    public int count_reg;

    //收益
    public String income_total;
    /**
     * Income values are strings, so they reach the caller exactly as received. Any sum or
     * comparison needs parsing first.
     */
    public String income_withdraw;

    public int getCount_company() {
        return count_company;
    }

    public int getCount_job() {
        return count_job;
    }

    public int getCount_reg() {
        return count_reg;
    }

    public String getIncome_total() {
        return income_total;
    }

    public String getIncome_withdraw() {
        return income_withdraw;
    }

    public void setCount_company(int count_company) {
        this.count_company = count_company;
    }

    public void setCount_job(int count_job) {
        this.count_job = count_job;
    }

    public void setCount_reg(int count_reg) {
        this.count_reg = count_reg;
    }

    public void setIncome_total(String income_total) {
        this.income_total = income_total;
    }

    public void setIncome_withdraw(String income_withdraw) {
        this.income_withdraw = income_withdraw;
    }
}
