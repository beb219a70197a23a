/*
 * Describes an attached file by an int type, its URL, a cover image URL for videos and a duration.
 */
package com.evtavia.mobile.bean;

// 附件：图片或视频
public class NodeFile {
    public int file_type;    // 2-视频
    public String file_url;
    public String video_img_url;
    /**
     * duration is a String, not a long like LocalVideoModel.duration, so it is shown as given and
     * cannot be summed or compared without parsing.
     */
    public String duration;

    public NodeFile() {
    }

    /**
     * Sets only file_url, so file_type stays 0, which is not the video code.
     */
    public NodeFile(String file_url) {
        this.file_url = file_url;
    }

    public int getFile_type() {
        return file_type;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getVideo_img_url() {
        return video_img_url;
    }

    public String getDuration() {
        return duration;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setVideo_img_url(String video_img_url) {
        this.video_img_url = video_img_url;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
