package com.evtavia.mobile.activity.my;

import app.util.ImageUrls;

import c.c.a.d_2;

public class LoadAvatarTask implements Runnable {
    public final UploadResultCallback resultCallback;

    public LoadAvatarTask(UploadResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        try {
            d_2.f(resultCallback.uploadTask.callback.activity.context)
                    .a(ImageUrls.thumbUrl(resultCallback.uploadTask.callback.activity.userInfo.getAvatar_url()))
                    .a(resultCallback.uploadTask.callback.activity.avatarView);
        } catch (Exception e) {
        }
    }
}
