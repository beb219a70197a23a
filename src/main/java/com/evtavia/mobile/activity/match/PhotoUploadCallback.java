/*
 * Receives the token reply for one picked file and moves to the UI thread, running UploadTask with
 * the token or UploadErrorToast with the error message; both read the activity and path it
 * carries.
 */
package com.evtavia.mobile.activity.match;

import app.api.ResultCallback;

public class PhotoUploadCallback implements ResultCallback<String> {
    public final MatchPhotoActivity activity;
    public final String path;

    public PhotoUploadCallback(MatchPhotoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onSuccess(String result) {
        activity.runOnUiThread(new UploadTask(this, result));
    }

    @Override
    public void onFailure(String errorCode, String message) {
        activity.runOnUiThread(new UploadErrorToast(this, message));
    }
}
