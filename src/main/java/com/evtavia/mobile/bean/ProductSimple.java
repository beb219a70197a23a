/*
 * Keeps a reduced product entry of pid, name, count and price, a subset of ProductInfo's fields;
 * price is a double and count an int, so a total like count * price carries double rounding.
 */
package com.evtavia.mobile.bean;

// 购物车精简条目
public class ProductSimple {
    public int pid;
    public String name;
    public int count;
    public double price;

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getPrice() {
        return price;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
