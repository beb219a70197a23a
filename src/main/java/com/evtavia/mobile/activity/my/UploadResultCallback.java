package com.evtavia.mobile.activity.my;

import android.os.Handler;

import app.util.ToastUtil;

import c.m.a.d.k;
import c.m.a.e.h_2;

import com.evtavia.mobile.R;

import org.json.JSONObject;

public class UploadResultCallback implements h_2 {
    public final UploadAvatarTask uploadTask;

    public UploadResultCallback(UploadAvatarTask uploadAvatarTask) {
        this.uploadTask = uploadAvatarTask;
    }

    @Override
    public void a(String filePath, k result, JSONObject response) {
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
