/*
 * Completion handler for the cover upload. A non-null response sets the cover from the callback's
 * storage key rather than the local path; a null response shows a failure toast. In both cases it
 * closes the progress dialog opened in onActivityResult.
 */
package com.evtavia.mobile.activity.match;

import app.util.ToastUtil;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

public class UploadListener implements UpCompletionHandler {
    public final UploadTask task;

    public UploadListener(UploadTask task) {
        this.task = task;
    }

    @Override
    public void complete(String key, ResponseInfo result, JSONObject response) {
        if (response != null) {
            MatchUpdateActivity.applyCoverImage(task.coverCallback.activity, task.coverCallback.key);
        } else {
            ToastUtil.showToast(task.coverCallback.activity.context, "上传失败");
        }
        task.coverCallback.activity.dismissProgress();
    }
}
