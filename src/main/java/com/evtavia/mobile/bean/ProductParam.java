/*
 * Holds two int settings, period_day and sale_limit; both default to 0, and nothing here rejects
 * negative values.
 */
package com.evtavia.mobile.bean;

// 商品参数
public class ProductParam {
    public int period_day;
    public int sale_limit;

    public int getPeriod_day() {
        return period_day;
    }

    public int getSale_limit() {
        return sale_limit;
    }

    public void setPeriod_day(int period_day) {
        this.period_day = period_day;
    }

    public void setSale_limit(int sale_limit) {
        this.sale_limit = sale_limit;
    }
}
