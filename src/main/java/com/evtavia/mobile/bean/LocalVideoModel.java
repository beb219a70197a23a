/*
 * Describes a video file on the device by its path, name, creation time as text, length in
 * milliseconds, size and pixel dimensions, all public fields with plain accessors that store
 * values unchecked.
 */
package com.evtavia.mobile.bean;

// 本地视频
public class LocalVideoModel {
    public String videoPath;
    public String videoName;
    /**
     * Stored as text rather than a timestamp, so no date arithmetic or ordering by time is done
     * here.
     */
    public String createTime;
    public long duration;    // 毫秒
    /**
     * An int caps this at 2,147,483,647; a larger size has to be narrowed before setVideoSize is
     * called, or it will not fit.
     */
    public int videoSize;
    public int width;
    public int height;

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
