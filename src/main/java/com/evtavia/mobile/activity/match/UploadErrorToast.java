/*
 * Ends a failed upload by dismissing the activity's progress dialog and showing the message; it
 * runs on whichever thread calls run, since UploadResultListener calls it directly.
 */
package com.evtavia.mobile.activity.match;

import app.util.ToastUtil;

public class UploadErrorToast implements Runnable {
    public final PhotoUploadCallback callback;
    public final String message;

    public UploadErrorToast(PhotoUploadCallback cb, String msg) {
        this.callback = cb;
        this.message = msg;
    }

    @Override
    public void run() {
        callback.activity.progressDialog.dismiss();
        ToastUtil.showToast(callback.activity.context, message);
    }
}
