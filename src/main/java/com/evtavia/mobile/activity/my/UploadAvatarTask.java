/*
 * Starts the file upload once the token arrives. It creates the activity's shared UploadManager on
 * first use, then sends the image at avatarPath under the precomputed key with the response as the
 * token, and UploadResultCallback handles completion.
 */
package com.evtavia.mobile.activity.my;

import com.qiniu.android.storage.UploadManager;

public class UploadAvatarTask implements Runnable {
    public final AvatarUploadCallback callback;
    public final String response;

    public UploadAvatarTask(AvatarUploadCallback avatarUploadCallback, String response) {
        this.callback = avatarUploadCallback;
        this.response = response;
    }

    @Override
    public void run() {
        if (callback.activity.uploader == null) {
            callback.activity.uploader = new UploadManager();
        }
        callback.activity.uploader.put(
                callback.activity.avatarPath, callback.key, response,
                new UploadResultCallback(this),
                null);
    }
}
