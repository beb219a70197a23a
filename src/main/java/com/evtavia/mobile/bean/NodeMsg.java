/*
 * Carries a node reference for chat: an id, a type, a title, price text and an image URL.
 */
package com.evtavia.mobile.bean;

// 聊天中发送的商品等节点
public class NodeMsg {
    /**
     * These match the node_ fields of MessageContent except node_img, which MessageContent does
     * not have, so copying a NodeMsg into a message drops the image.
     */
    public int node_id;
    public int node_type;
    public String node_title;
    public String node_price;
    public String node_img;

    public int getNode_id() {
        return node_id;
    }

    public int getNode_type() {
        return node_type;
    }

    public String getNode_title() {
        return node_title;
    }

    public String getNode_price() {
        return node_price;
    }

    public String getNode_img() {
        return node_img;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public void setNode_type(int node_type) {
        this.node_type = node_type;
    }

    public void setNode_title(String node_title) {
        this.node_title = node_title;
    }

    public void setNode_price(String node_price) {
        this.node_price = node_price;
    }

    public void setNode_img(String node_img) {
        this.node_img = node_img;
    }
}
