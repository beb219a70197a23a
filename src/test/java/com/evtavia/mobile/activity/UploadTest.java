package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.common.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Uploads through the app's own code to the stand-in's upload service (the avatar one is in StartTest). */
public class UploadTest extends AppTest {

    @Test
    public void refusedTokenEndsTheUploadWithTheFailureToast() throws Exception {
        loginAs(3);
        RegInfoActivity reg = open(RegInfoActivity.class, null);
        // A token that has run out: the upload service answers 401.
        backend.uploadTokenSeconds = -1;
        pickImage(reg, reg.findViewById(R.id.avatar));
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.table("upload_tokens").size());

        // A session that has expired: the token route answers 999, which is no token, and the app
        // returns to Welcome.
        YMApplication.getInstance().setToken("expired");
        ShadowToast.reset();
        pickImage(reg, reg.findViewById(R.id.avatar));
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.table("upload_tokens").size());
        assertEquals(WelcomeActivity.class.getName(), started(reg));
        assertTrue(backend.files.isEmpty());
    }
}
