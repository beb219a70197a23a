/*
 * Holds four int sub-scores keyed by a cid, set and read without validation or range limits.
 */
package com.evtavia.mobile.bean;

public class CpCompanyScore {
    /**
     * Same names as the sc_ fields on CpCompany, but ints here rather than Strings; every one
     * defaults to 0 when unset.
     */
    public int sc_develop;
    public int sc_live;
    public int sc_salary;
    public int cid;
    public int sc_work;
    public int getCid() {
        return cid;
    }

    public int getSc_develop() {
        return sc_develop;
    }

    public int getSc_live() {
        return sc_live;
    }

    public int getSc_salary() {
        return sc_salary;
    }

    public int getSc_work() {
        return sc_work;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setSc_develop(int sc_develop) {
        this.sc_develop = sc_develop;
    }

    public void setSc_live(int sc_live) {
        this.sc_live = sc_live;
    }

    public void setSc_salary(int sc_salary) {
        this.sc_salary = sc_salary;
    }

    public void setSc_work(int sc_work) {
        this.sc_work = sc_work;
    }
}
