/*
 * Receives the upload-token result that uploadCover requested, and keeps the activity, the local
 * file path and the storage key for the next step. Both outcomes are posted to the UI thread: a
 * failure as ErrorToastTask and a token as UploadTask.
 */
package com.evtavia.mobile.activity.match;

import app.api.ResultCallback;

public class UploadCallback implements ResultCallback<String> {
    public final MatchUpdateActivity activity;
    public final String filePath;
    /**
     * Storage key, which UploadListener later reads back through UploadTask to set the cover.
     */
    public final String key;

    public UploadCallback(MatchUpdateActivity activity, String filePath, String key) {
        this.activity = activity;
        this.filePath = filePath;
        this.key = key;
    }

    @Override
    public void onFailure(String code, String message) {
        activity.runOnUiThread(new ErrorToastTask(this, message));
    }

    @Override
    public void onSuccess(String token) {
        activity.runOnUiThread(new UploadTask(this, token));
    }
}
