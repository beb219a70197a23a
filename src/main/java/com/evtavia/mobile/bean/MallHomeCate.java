/*
 * Groups a category id and name with the list of ProductInfo items that belong to it.
 */
package com.evtavia.mobile.bean;

import java.util.List;

// 商城首页分类
public class MallHomeCate {
    public int cate_id;
    public String cate_name;
    /**
     * The list is kept and returned by reference and is null until set, so callers must check for
     * null before iterating.
     */
    public List<ProductInfo> product_list;

    public int getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public List<ProductInfo> getProduct_list() {
        return product_list;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public void setProduct_list(List<ProductInfo> product_list) {
        this.product_list = product_list;
    }
}
