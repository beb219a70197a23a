/*
 * Handles the end of the upload. A non-null response stores the storage key as the user's
 * avatar_url and schedules LoadAvatarTask one second later, while a null response shows the
 * failure toast. The progress indicator is dismissed in both cases, and the new avatar_url reaches
 * the server only when the profile is saved.
 */
package com.evtavia.mobile.activity.my;

import android.os.Handler;

import app.util.ToastUtil;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import com.evtavia.mobile.R;

import org.json.JSONObject;

public class UploadResultCallback implements UpCompletionHandler {
    public final UploadAvatarTask uploadTask;

    public UploadResultCallback(UploadAvatarTask uploadAvatarTask) {
        this.uploadTask = uploadAvatarTask;
    }

    @Override
    public void complete(String filePath, ResponseInfo result, JSONObject response) {
        if (response != null) {
            uploadTask.callback.activity.userInfo.setAvatar_url(uploadTask.callback.key);
            new Handler().postDelayed(new LoadAvatarTask(this), 1000L);
        } else {
            ToastUtil.showToastRes(uploadTask.callback.activity.context,
                    R.string.avatar_upload_failure);
        }
        uploadTask.callback.activity.dismissProgress();
    }
}
