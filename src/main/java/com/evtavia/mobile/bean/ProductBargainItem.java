/*
 * Pairs one ProductInfo with the list of ProductBargain entries for it; both are null until set,
 * and the list is stored and returned by reference, not copied.
 */
package com.evtavia.mobile.bean;

import java.util.List;

// 商品及其优惠券
public class ProductBargainItem {
    public ProductInfo product_info;
    public List<ProductBargain> bargain_list;

    public ProductInfo getProduct_info() {
        return product_info;
    }

    public List<ProductBargain> getBargain_list() {
        return bargain_list;
    }

    public void setProduct_info(ProductInfo product_info) {
        this.product_info = product_info;
    }

    public void setBargain_list(List<ProductBargain> bargain_list) {
        this.bargain_list = bargain_list;
    }
}
