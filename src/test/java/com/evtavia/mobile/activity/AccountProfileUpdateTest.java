/*
 * Opens the edit form the way a user reaches it, from their own page's edit button, then edits,
 * saves and uploads against the test backend. Text fields change through row taps and input
 * dialogs, the city through ChooseDistrictActivity's result, and the birthday through a date
 * picker. Saving sends all the fields, and the answer replaces the app's user info. Avatar tests
 * cover an upload stored under a generated key, a refused upload, and the order of the storage and
 * camera permissions.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.my.ChooseDistrictActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.activity.my.ProfileUpdateActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile (ProfileUpdateActivity), opened from my own page's 编辑资料. */
public class AccountProfileUpdateTest extends AccountTestBase {

    /**
     * Starts the form from the intent the own page builds, so the test covers what the page
     * actually passes.
     */
    private ProfileUpdateActivity form(int uid) {
        loginAs(uid);
        ProfileActivity page = open(ProfileActivity.class, new Intent().putExtra("p_uid", uid));
        page.followLayout.performClick();
        return open(ProfileUpdateActivity.class, nextStarted(page));
    }

    @Test
    public void saveSendsEveryFieldAndTheAnswerBecomesTheUser() {
        ProfileUpdateActivity form = form(1);
        assertEquals("张明", form.nicknameView.getText().toString());
        assertEquals("1995/3/8", form.birthView.getText().toString());
        form.nicknameRow.performClick();
        typeInDialog("张明明");
        form.genderRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_female).performClick();
        form.signatureRow.performClick();
        typeInDialog("想找双休的岗位");
        form.companyRow.performClick();
        typeInDialog("深圳华彩印务");
        form.cityRow.performClick();
        Intent pick = nextStarted(form);
        assertTrue(pick.getBooleanExtra("is_city", false));
        // The picker opens with the form's own intent. Tapping row 1, then row 0 after the list
        // reloads, gives a result the form reads as 深圳 with code 440300.
        ChooseDistrictActivity picker = open(ChooseDistrictActivity.class, pick);
        tap(picker, 1);
        settle();
        tap(picker, 0);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("深圳", form.cityView.getText().toString());
        form.birthRow.performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May and the form shows 1996/5/20.
        birth.updateDate(1996, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1996/5/20", form.birthView.getText().toString());

        // Saving stores every edited field (female gender as 2); the app's user info takes the
        // answer and still holds follow_num 1.
        form.saveButton.performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        JsonObject me = user(1);
        assertEquals("张明明", me.get("nickname").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        assertEquals("想找双休的岗位", me.get("signature").getAsString());
        assertEquals("深圳华彩印务", me.get("company").getAsString());
        assertEquals("深圳", me.get("city_name").getAsString());
        assertEquals("440300", me.get("city_code").getAsString());
        assertEquals("1996/5/20", me.get("birthday").getAsString());
        assertEquals("张明明", YMApplication.getInstance().getUserInfo().getNickname());
        assertEquals(1, YMApplication.getInstance().getUserInfo().getFollow_num());
    }

    @Test
    public void anEmptyCompanyIsRefused() {
        // An empty company stops the save with a toast, and the stored company keeps its old
        // value.
        ProfileUpdateActivity form = form(1);
        form.companyRow.performClick();
        typeInDialog("");
        form.saveButton.performClick();
        settle();
        assertEquals("请填写工作公司", ShadowToast.getTextOfLatestToast());
        assertEquals("上海精工电子", user(1).get("company").getAsString());
    }

    @Test
    public void newAvatarIsUploadedAndSavedWithTheProfile() throws Exception {
        ProfileUpdateActivity form = form(1);
        File picked = pickImage(form, form.avatarView);
        // The upload key starts with avatar/0/0/avatar_, and the backend holds the picked file's
        // exact bytes under it; saving then stores that key as avatar_url.
        String key = form.userInfo.getAvatar_url();
        assertTrue(key, key.startsWith("avatar/0/0/avatar_"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.files.get(key));
        form.saveButton.performClick();
        settle();
        assertEquals(key, user(1).get("avatar_url").getAsString());

        // An upload that the service refuses (an expired token) keeps the old avatar.
        ProfileUpdateActivity again = form(1);
        // Set after the second form opens, so only this upload is refused, and the form keeps the
        // key saved above.
        backend.uploadTokenSeconds = -1;
        pickImage(again, again.avatarView);
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(key, again.userInfo.getAvatar_url());
    }

    @Test
    public void avatarAsksForStorageThenCameraAndSaysWhatIsMissing() {
        // Storage is requested first with code 1002, and the camera only once storage is granted,
        // with code 1004. Each denial gives its own toast, and with both granted the tap starts
        // another activity.
        ProfileUpdateActivity form = form(1);
        form.avatarView.performClick();
        assertEquals(1002, shadowOf(form).getLastRequestedPermission().requestCode);
        form.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍摄功能需要授予存储权限", ShadowToast.getTextOfLatestToast());

        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.avatarView.performClick();
        assertEquals(1004, shadowOf(form).getLastRequestedPermission().requestCode);
        form.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍摄功能需要授予摄像头权限", ShadowToast.getTextOfLatestToast());

        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.avatarView.performClick();
        assertNotNull(nextStarted(form));
    }
}
