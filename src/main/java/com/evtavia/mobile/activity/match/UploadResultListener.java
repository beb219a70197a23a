package com.evtavia.mobile.activity.match;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

public class UploadResultListener implements UpCompletionHandler {
    public final UploadTask task;

    public UploadResultListener(UploadTask task) {
        this.task = task;
    }

    /**
     * Records imgPath on the server only when the upload succeeded, else closes the progress and
     * shows the failure; jsRep is not read.
     */
    @Override
    public void complete(String imgPath, ResponseInfo result, JSONObject jsRep) {
        if (result.isOK()) {
            MatchPhotoActivity.savePhotoRecordFor(task.callback.activity, imgPath);
        } else {
            new UploadErrorToast(task.callback, "上传失败").run();
        }
    }
}
