package com.evtavia.mobile.activity.my;

import c.m.a.e.k;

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
            callback.activity.uploader = new k();
        }
        callback.activity.uploader.a(
                callback.activity.avatarPath, callback.key, response,
                new UploadResultCallback(this),
                null);
    }
}
