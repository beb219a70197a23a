package com.evtavia.mobile.activity.match;

import c.m.a.d.k;
import c.m.a.e.h_2;

import org.json.JSONObject;

public class UploadResultListener implements h_2 {
    public final UploadTask task;

    public UploadResultListener(UploadTask task) {
        this.task = task;
    }

    /**
     * Always records imgPath on the server; result and jsRep are not read.
     */
    @Override
    public void a(String imgPath, k result, JSONObject jsRep) {
        MatchPhotoActivity.savePhotoRecordFor(task.callback.activity, imgPath);
    }
}
