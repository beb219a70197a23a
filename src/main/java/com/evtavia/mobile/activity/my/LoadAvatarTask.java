/*
 * Runs after a successful avatar upload and loads the thumbnail of the user's new avatar_url into
 * the profile screen's avatar view. It reaches that activity through the chain upload result,
 * upload task, token callback.
 */
package com.evtavia.mobile.activity.my;

import app.util.ImageUrls;

import com.bumptech.glide.Glide;

public class LoadAvatarTask implements Runnable {
    public final UploadResultCallback resultCallback;

    public LoadAvatarTask(UploadResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        try {
            Glide.with(resultCallback.uploadTask.callback.activity.context)
                    .load(ImageUrls.thumbUrl(resultCallback.uploadTask.callback.activity.userInfo.getAvatar_url()))
                    .into(resultCallback.uploadTask.callback.activity.avatarView);
        } catch (Exception e) {
        }
    }
}
