/*
 * Runnable that UploadCallback posts to the UI thread when fetching a cover upload token fails; it
 * shows the error in a toast and closes the progress dialog that onActivityResult opened.
 */
package com.evtavia.mobile.activity.match;

import app.util.ToastUtil;

public class ErrorToastTask implements Runnable {
    public final UploadCallback callback;
    public final String message;

    public ErrorToastTask(UploadCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtil.showToast(callback.activity.context, message);
        callback.activity.dismissProgress();
    }
}
