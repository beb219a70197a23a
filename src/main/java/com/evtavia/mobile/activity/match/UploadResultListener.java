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
     * Always records imgPath on the server; result and jsRep are not read.
     */
    @Override
    public void complete(String imgPath, ResponseInfo result, JSONObject jsRep) {
        MatchPhotoActivity.savePhotoRecordFor(task.callback.activity, imgPath);
    }
}
