package com.evtavia.mobile.activity.match;

import app.util.ToastUtil;

import c.m.a.d.k;
import c.m.a.e.h_2;

import org.json.JSONObject;

public class UploadListener implements h_2 {
    public final UploadTask task;

    public UploadListener(UploadTask task) {
        this.task = task;
    }

    @Override
    public void a(String key, k result, JSONObject response) {
        // A non-null response counts as success, and the stored key rather than the response
        // becomes the cover. Progress closes either way.
        if (response != null) {
            MatchUpdateActivity.applyCoverImage(task.callback.activity, task.callback.key);
        } else {
            ToastUtil.showToast(task.callback.activity.context, "上传失败");
        }
        task.callback.activity.dismissProgress();
    }
}
