/*
 * Pairs an int id, aid, with an attachment string.
 */
package com.evtavia.mobile.bean;

// 商品素材
public class ProductAttachment {
    public int aid;
    /**
     * Stored unsplit, so callers must split it on commas themselves; an empty string split on
     * commas gives one empty item, not zero.
     */
    public String attachment;    // 逗号分隔

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
