/*
 * Shows the token-request failure message as a toast and closes the progress indicator that was
 * opened when the image was picked.
 */
package com.evtavia.mobile.activity.my;

import app.util.ToastUtil;

public class ShowUploadErrorTask implements Runnable {
    public final AvatarUploadCallback callback;
    public final String message;

    public ShowUploadErrorTask(AvatarUploadCallback avatarUploadCallback, String message) {
        this.callback = avatarUploadCallback;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtil.showToast(callback.activity.context, message);
        callback.activity.dismissProgress();
    }
}
