/*
 * Uploads one file with the given token through the activity's UploadManager, which is created on
 * first use and then shared. Photo tasks build a storage key from the user id and a random,
 * timestamped file name. Cover tasks instead upload their callback's filePath under the key that
 * callback supplies.
 */
package com.evtavia.mobile.activity.match;

import com.qiniu.android.storage.UploadManager;

import java.util.Random;

public class UploadTask implements Runnable {
    public final String token;
    public final PhotoUploadCallback callback;
    /**
     * Set instead of callback when the task uploads a cover for MatchUpdateActivity.
     */
    public final UploadCallback coverCallback;
    
    public UploadTask(PhotoUploadCallback callback, String token) {
        this.callback = callback;
        this.coverCallback = null;
        this.token = token;
    }

    public UploadTask(UploadCallback callback, String token) {
        this.callback = null;
        this.coverCallback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        if (coverCallback != null) {
            uploadCover();
            return;
        }
        if (callback.activity.uploader == null) {
            callback.activity.uploader = new UploadManager();
        }

        // Example: uid 1234567, time T, num 42 and path a/b.jpg give the key
        // "match/upload/123/12345/T_42.jpg", since integer division yields 123 and 12345.
        int num = new Random().nextInt(10000);
        // The extension is the text after the last dot in the path.
        String[] paths = callback.path.split("\\.");
        String newName = System.currentTimeMillis() + "_" + num + "." + paths[paths.length - 1];
        String url = "match/upload/" + callback.activity.userInfo.getUid() / 10000 + "/" + callback.activity.userInfo.getUid() / 100 + "/" + newName;

        // UploadResultListener receives the outcome and either records the key or reports the
        // failure.
        callback.activity.uploader.put(callback.path, url, token, new UploadResultListener(this), null);
    }

    private void uploadCover() {
        if (coverCallback.activity.uploader == null) {
            coverCallback.activity.uploader = new UploadManager();
        }
        coverCallback.activity.uploader.put(coverCallback.filePath, coverCallback.key, token, new UploadListener(this), null);
    }
}
