/*
 * Pairs a spec_name with a spec_value as plain strings. Both the public fields and the getters and
 * setters are unchecked, so either value stays null until set.
 */
package com.evtavia.mobile.bean;

// 商品规格参数
public class ProductSpec {
    public String spec_name;
    public String spec_value;

    public String getSpec_name() {
        return spec_name;
    }

    public String getSpec_value() {
        return spec_value;
    }

    public void setSpec_name(String spec_name) {
        this.spec_name = spec_name;
    }

    public void setSpec_value(String spec_value) {
        this.spec_value = spec_value;
    }
}
