/*
 * Carries four independent strings: title, content, image and link. Nothing here checks, formats
 * or relates them to each other, so each stays null until a setter or a direct field write fills
 * it.
 */
package com.evtavia.mobile.bean;

// 分享内容
public class ShareBean {
    public String title;
    public String content;
    public String image;
    public String link;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
