/*
 * Moves the result of the upload-token request from ProfileUpdateActivity.uploadAvatar onto the UI
 * thread. A failure becomes ShowUploadErrorTask, and a success passes the token string and the
 * storage key on to UploadAvatarTask.
 */
package com.evtavia.mobile.activity.my;

import app.api.ResultCallback;

public class AvatarUploadCallback implements ResultCallback<String> {
    public final ProfileUpdateActivity activity;
    public final String key;

    public AvatarUploadCallback(ProfileUpdateActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onFailure(String code, final String message) {
        activity.runOnUiThread(new ShowUploadErrorTask(this, message));
    }

    @Override
    public void onSuccess(final String response) {
        activity.runOnUiThread(new UploadAvatarTask(this, response));
    }
}
