/*
 * Holds one content block with an id, did, an int type and three payload fields: text content, an
 * image URL and a video URL.
 */
package com.evtavia.mobile.bean;

// 详情内容块：文字、图片或视频
public class NodeDetail {
    public int did;
    /**
     * Nothing here ties type to the payload field that gets filled; all three can be set or null
     * at once, so readers choose by type.
     */
    public int type;
    public String content;
    public String img_url;
    public String video_url;

    public int getDid() {
        return did;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
