/*
 * Carries one profile record: text fields for names, description and several URL strings, plus int
 * fields for ids and a video duration. Every field is public and mirrored by an accessor pair that
 * stores or returns the value as is, so callers may use either route with the same effect.
 */
package com.evtavia.mobile.bean;

public class AgentInfo {
    public String name;
    public int identifier;
    /**
     * URL fields are plain strings; nothing here checks their format, and each stays null until
     * assigned.
     */
    public String weixin_url;
    public String video_url;
    public String description;
    public String video_img_url;
    public String avatar_url;
    public String nickname;
    public int uid;
    /**
     * Stored as a bare int; the unit is not fixed by this class and 0 is the unset default.
     */
    public int video_duration;

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getDescription() {
        return description;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUid() {
        return uid;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public String getVideo_img_url() {
        return video_img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getWeixin_url() {
        return weixin_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_img_url(String video_img_url) {
        this.video_img_url = video_img_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }
}
