/*
 * Opens a MediaMetadataRetriever on an existing local video file and reads frame and metadata
 * values from it on demand. The constructor throws a RuntimeException when the path is empty or
 * the file does not exist. getDuration also stores the parsed milliseconds in durationMs. release
 * should be called once the reader is no longer needed.
 */
package app.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * 视频信息提取工具
 */
public class VideoInfoReader {
    /**
     * 视频长度
     */
    public long       durationMs = 0L;
    /**
     * 媒体信息对象
     */
    public MediaMetadataRetriever retriever;

    public VideoInfoReader(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("path must be not null !");
        }

        File file = new File(path);

        if (!file.exists()) {
            throw new RuntimeException("path file   not exists !");
        }

        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
    }

    /**
     * 截取视频帧图片
     */
    public Bitmap getFrame() {
        // Lets the retriever choose the frame, with no time given.
        return retriever.getFrameAtTime();
    }

    /**
     * 视频宽
     */
    public int getWidth() {
        String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        // Returns -1 when the metadata entry is missing or empty; a value that is not numeric
        // makes Integer.valueOf throw.
        return TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s);
    }

    /**
     * 视频高
     */
    public int getHeight() {
        String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        return TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s);
    }

    /**
     * 视频时长
     */
    public String getDuration() {
        String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // durationMs stays 0 until this method runs, and it is also 0 when the entry is missing.
        durationMs = TextUtils.isEmpty(s) ? 0L : Long.valueOf(s);

        return s;
    }

    /**
     * 视频旋转角度
     */
    public String getRotation() {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * 释放资源
     */
    public void release() {
        // The retriever's exceptions are caught and printed, so a second release call does not
        // propagate an error.
        if (null != retriever) {
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
