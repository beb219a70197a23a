/*
 * Holds one product: its catalog fields (ids, type, status, name, images, prices, sales, stock,
 * weight and linked ids) plus local cart and selection state. count, cart_select, optionSelect,
 * optionIdSelect and colorIdSelect record what the user picked, so two entries with the same pid
 * can differ in option or color. Every field is public, and its setter stores the argument
 * unchecked.
 */
package com.evtavia.mobile.bean;

// 商品
public class ProductInfo {
    /**
     * pid is the only key shared with ProductSimple; reducing a product to ProductSimple keeps
     * pid, name, count and price and drops the rest, including price_member and the selections.
     */
    public int pid;
    public int type;    // 1-提交素材，2-套餐选购，3-限购
    public int status;
    public int brand_id;
    public String name;
    public String cover_image;
    public String carousel_image;
    /**
     * price and price_member are doubles, so a line total like count * price carries binary
     * rounding; for example, 3 * 0.1 gives 0.30000000000000004.
     */
    public double price;
    public double price_member;
    public int sell_num;
    /**
     * Nothing here stops count from exceeding stock, so any limit must be checked by the caller.
     */
    public int stock;
    /**
     * weight is an int here but a String in MallPackProduct.
     */
    public int weight;
    public int attach_id;
    public int period_id;
    public int count;    // 购物车数量
    public boolean cart_select;    // 购物车中是否选中
    public String optionSelect;    // 选中的规格名
    public int optionIdSelect;    // 选中的规格id
    public int colorIdSelect;    // 选中的颜色id

    public int getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public String getName() {
        return name;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getCarousel_image() {
        return carousel_image;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice_member() {
        return price_member;
    }

    public int getSell_num() {
        return sell_num;
    }

    public int getStock() {
        return stock;
    }

    public int getWeight() {
        return weight;
    }

    public int getAttach_id() {
        return attach_id;
    }

    public int getPeriod_id() {
        return period_id;
    }

    public int getCount() {
        return count;
    }

    /**
     * This boolean getter uses the is prefix, so bean-style tools see a property named
     * cart_select.
     */
    public boolean isCart_select() {
        return cart_select;
    }

    public String getOptionSelect() {
        return optionSelect;
    }

    public int getOptionIdSelect() {
        return optionIdSelect;
    }

    public int getColorIdSelect() {
        return colorIdSelect;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setCarousel_image(String carousel_image) {
        this.carousel_image = carousel_image;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice_member(double price_member) {
        this.price_member = price_member;
    }

    public void setSell_num(int sell_num) {
        this.sell_num = sell_num;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setAttach_id(int attach_id) {
        this.attach_id = attach_id;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCart_select(boolean cart_select) {
        this.cart_select = cart_select;
    }

    public void setOptionSelect(String optionSelect) {
        this.optionSelect = optionSelect;
    }

    public void setOptionIdSelect(int optionIdSelect) {
        this.optionIdSelect = optionIdSelect;
    }

    public void setColorIdSelect(int colorIdSelect) {
        this.colorIdSelect = colorIdSelect;
    }
}
