package com.evtavia.mobile.activity.match;

import c.m.a.e.k;

public class UploadTask implements Runnable {
    public final UploadCallback callback;
    public final String response;

    public UploadTask(UploadCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // The uploader is created on first use and kept on the activity for later covers.
        if (callback.activity.uploader == null) {
            callback.activity.uploader = new k();
        }
        callback.activity.uploader.a(callback.filePath, callback.key, response, new UploadListener(this), null);
    }
}
