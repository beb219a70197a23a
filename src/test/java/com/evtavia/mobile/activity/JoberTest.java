/*
 * Tests the referrer (内推) screens end to end. Each test logs in a user, opens an activity, drives
 * clicks, dialogs and activity results, then checks the texts shown, the intents started, the
 * toasts and the rows the backend holds. Dialog input goes through typeInDialog, and answers from
 * the pickers, the city chooser and the camera are fed back with receiveResult. Several tests
 * change backend rows, such as removing a job or editing fields, and then check both the stored
 * row and what the screen shows after settle. The camera test also points PhotoPicker's static
 * paths at the current application's cache, so the photo it writes is found.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import app.common.AppSettings;
import app.util.PhotoPicker;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.JoberLookDialog;
import app.ui.main.InternalRecommendFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.jober.JoberAuthActivity;
import com.evtavia.mobile.activity.jober.JoberDetailActivity;
import com.evtavia.mobile.activity.jober.JoberIndexActivity;
import com.evtavia.mobile.activity.jober.JoberMyActivity;
import com.evtavia.mobile.activity.jober.JoberPubNameActivity;
import com.evtavia.mobile.activity.jober.JoberPublishActivity;
import com.evtavia.mobile.activity.jober.JoberSearchActivity;
import com.evtavia.mobile.activity.jober.JoberSquareActivity;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Referrers (内推): the tab and square, a circle's referrals, search, a referrer's page, verification, my referrals. */
public class JoberTest extends AppTest {

    /**
     * Looks up a referral job by jid in jober_jobs; after a delete it gives null, which is what
     * myReferralsEditPauseRefreshAndDeleteJobs checks.
     */
    private JsonObject joberJob(int jid) {
        return row("jober_jobs", "jid", String.valueOf(jid));
    }

    @Test
    public void referralTabAndSquareListApprovedJobsWithTheCountAndOpenThem() {
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        // showTab is called directly instead of clicking a tab view, and settle lets the tab's
        // requests finish.
        main.showTab(MainActivity.TAB_NEITUI);
        settle();
        InternalRecommendFragment tab = (InternalRecommendFragment) main.pages[MainActivity.TAB_NEITUI];
        String shown = texts(tab.getView());
        // 电子厂普工 and 质检员 are shown with the referrer name 李娜, while 叉车工 is left out of the tab.
        assertTrue(shown, shown.contains("电子厂普工") && shown.contains("质检员") && !shown.contains("叉车工") && shown.contains("李娜"));
        // The count check is loose: any 2 anywhere in the shown text passes.
        assertTrue(shown, shown.contains("2"));
        clickRow(tab.getView().findViewById(R.id.list_view), 1);
        // The second row belongs to referrer uid 2, whose page is started with jober_uid.
        assertEquals(2, nextStarted(main).getIntExtra("jober_uid", 0));
        tab.getView().findViewById(R.id.iv_search).performClick();
        assertEquals(JoberSearchActivity.class.getName(), started(main));
        tab.getView().findViewById(R.id.btn_auth).performClick();
        // The verify button shows a dialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        JoberSquareActivity square = open(JoberSquareActivity.class, null);
        // The square's count reads 2, the same number of jobs as the tab lists.
        assertEquals("2", texts(square.findViewById(R.id.tv_count)).trim());
        assertTrue(texts(square.findViewById(R.id.list_view)).contains("质检员"));
        clickRow(square.findViewById(R.id.list_view), 0);
        assertEquals(2, nextStarted(square).getIntExtra("jober_uid", 0));
    }

    @Test
    public void circleReferralsShowTheCirclesJobsOrItsEmptyText() {
        loginAs(1);
        // Circle 1 has jobs and an entry line, so ll_entry is visible and opens a dialog; circle 2
        // has none, so its empty text shows and both the top description and the entry row are
        // hidden.
        JoberIndexActivity circle = open(JoberIndexActivity.class, new Intent().putExtra("circle_id", 1).putExtra("circle_name", "上海普工圈"));
        assertTrue(texts(circle.findViewById(R.id.list_view)).contains("电子厂普工"));
        assertTrue(texts(circle.findViewById(R.id.tv_entry_info)).contains("老员工带你进厂"));
        assertEquals(View.VISIBLE, circle.findViewById(R.id.ll_entry).getVisibility());
        circle.findViewById(R.id.ll_entry).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JoberIndexActivity empty = open(JoberIndexActivity.class, new Intent().putExtra("circle_id", 2).putExtra("circle_name", "深圳电子圈"));
        assertTrue(texts(empty.findViewById(R.id.pg_view)).contains("目前暂没有内推岗位"));
        assertEquals(View.GONE, empty.findViewById(R.id.tv_top_des).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.ll_entry).getVisibility());
    }

    @Test
    public void searchChecksTheKeywordSearchesByHotWordAndCity() {
        loginAs(1);
        JoberSearchActivity search = open(JoberSearchActivity.class, null);
        // The keyword is checked before any request is made: an empty one gives one toast and a
        // single character gives another.
        search.searchButton.performClick();
        assertEquals("请填写搜索内容", toast());
        search.searchInput.setText("质");
        search.searchButton.performClick();
        assertEquals("搜索内容至少为两个字符", toast());
        // The hot words are the names of the listed jobs; a tag searches for its word.
        ViewGroup tags = search.tagFlow;
        // The second hot-word tag is 质检员; tapping it fills the input and runs the search, which
        // finds one job.
        tags.getChildAt(1).performClick();
        settle();
        assertEquals("质检员", search.searchInput.getText().toString());
        assertEquals(1, search.jobs.size());
        clickRow(search.resultList, 0);
        assertEquals(2, nextStarted(search).getIntExtra("jober_uid", 0));

        // The city row starts a chooser with is_show_country false; its answer is stored in
        // AppSettings, the city name is shown and the current keyword is searched again.
        search.findViewById(R.id.rl_city).performClick();
        Intent chooser = nextStarted(search);
        assertFalse(chooser.getBooleanExtra("is_show_country", true));
        shadowOf(search).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("city_code", "0755").putExtra("city_name", "深圳"));
        settle();
        assertEquals("0755", AppSettings.getInstance().getCityCode());
        assertEquals("深圳", search.cityNameView.getText().toString());
        // The keyword is searched again in the new city, which has no such job.
        assertEquals("质检员", backend.lastParams.get("keyword"));
        assertEquals("0755", backend.lastParams.get("city_code"));
        assertTrue(search.jobs.isEmpty());
        assertTrue(texts(search.findViewById(R.id.pg_view)).contains("未搜索此关键词内推岗位"));
    }

    @Test
    public void referrerPageShowsCardAndJobsAndContactCountsOnce() {
        loginAs(1);
        JoberDetailActivity page = open(JoberDetailActivity.class, new Intent().putExtra("jober_uid", 2));
        String shown = texts(page.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("人事专员") && shown.contains("可以进厂接待") && shown.contains("质检员")
                && shown.contains("已有 1 意向进厂人联系"));
        // Contacts are counted: the page first reads 1, and after the contact dialog has been
        // opened, a reopened page reads 2.
        page.findViewById(R.id.btn_contact).performClick();
        settle();
        JoberLookDialog look = (JoberLookDialog) ShadowDialog.getLatestDialog();
        // The contact dialog shows the referrer's weixin id; copying it toasts and puts it on the
        // clipboard.
        assertTrue(texts(look.findViewById(R.id.tv_weixin)).contains("lina_hr"));
        look.findViewById(R.id.btn_copy).performClick();
        assertEquals("复制成功", toast());
        assertEquals("lina_hr", clip());
        JoberDetailActivity again = open(JoberDetailActivity.class, new Intent().putExtra("jober_uid", 2));
        assertTrue(texts(again.findViewById(R.id.tv_look_time)).contains("已有 2 意向进厂人联系"));
        // The profile row opens the referrer's profile by p_uid, and the circle row opens circle
        // 1.
        again.findViewById(R.id.rl_profile).performClick();
        assertEquals(2, nextStarted(again).getIntExtra("p_uid", 0));
        again.findViewById(R.id.rl_circle).performClick();
        assertEquals(1, nextStarted(again).getIntExtra("circle_id", 0));
    }

    @Test
    public void verificationFormShowsAFailedApplicationAndResubmitsIt() {
        // User 30 has a failed application, so the form shows its reason and its button offers
        // resubmission.
        loginAs(30);
        JoberAuthActivity form = open(JoberAuthActivity.class, null);
        assertTrue(texts(form.findViewById(R.id.tv_reason)).contains("工牌照片不清晰"));
        assertEquals("重新提交审核", form.submitButton.getText().toString());
        form.findViewById(R.id.rl_job).performClick();
        // An empty job name leaves the form incomplete, so submitting is refused.
        typeInDialog("");
        form.submitButton.performClick();
        assertEquals("信息未填写完整", toast());
        form.findViewById(R.id.rl_job).performClick();
        typeInDialog("组长");
        form.findViewById(R.id.rl_self_intro).performClick();
        typeInDialog("河南人，在厂三年");
        form.findViewById(R.id.rl_circle).performClick();
        // The circle row starts CircleSearchActivity, and its answer sets circle 2 on the form.
        Intent picker = nextStarted(form);
        assertEquals(CircleSearchActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("circle_id", 2).putExtra("circle_name", "深圳电子圈"));
        form.submitButton.performClick();
        settle();
        assertEquals("资料提交完毕，等待审核", toast());
        assertEquals("资料审核中", form.submitButton.getText().toString());
        // The resubmission is stored in the jobers row at index 1, with the new fields and
        // verify_status 1, while the button reads that the application is under review.
        JsonObject row = backend.table("jobers").get(1);
        assertEquals("组长", row.get("job_name").getAsString());
        assertEquals("河南人，在厂三年", row.get("self_intro").getAsString());
        assertEquals("2", row.get("circle_id").getAsString());
        assertEquals(1, row.get("verify_status").getAsInt());

        // Without an application the photos are asked for first; an approved referrer goes to my referrals.
        loginAs(1);
        // A user with no application sees the circle passed in the intent; submitting without
        // photos first asks for the ID card photo.
        JoberAuthActivity fresh = open(JoberAuthActivity.class, new Intent().putExtra("circle_id", 1).putExtra("circle_name", "上海普工圈"));
        assertTrue(texts(fresh.findViewById(R.id.tv_circle_name)).contains("上海普工圈"));
        fresh.submitButton.performClick();
        assertEquals("请上传身份证照", toast());
        loginAs(2);
        // User 2 is already approved, so the form starts JoberMyActivity and finishes at once.
        JoberAuthActivity approved = open(JoberAuthActivity.class, null);
        assertEquals(JoberMyActivity.class.getName(), started(approved));
        assertTrue(approved.isFinishing());
    }

    @Test
    public void firstApplicationSendsThePhotosTakenWithTheCamera() throws Exception {
        forgetFileProviderFolders();
        loginAs(1);
        JoberAuthActivity form = open(JoberAuthActivity.class, new Intent().putExtra("circle_id", 1).putExtra("circle_name", "上海普工圈"));
        // Camera permission and mounted external storage let a tap on a photo start the camera.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PhotoPicker fixed its folder in the app that first loaded it; each test's app has its own.
        PhotoPicker.picDir = form.getExternalCacheDir() + "/pic";
        // tempPhotoPath must follow picDir, because takePhoto writes the picture to this path.
        PhotoPicker.tempPhotoPath = PhotoPicker.picDir + "/temp_photo.jpg";
        takePhoto(form, R.id.iv_id);
        // The photo is handled asynchronously, so the test waits until idUrl is filled before
        // taking the second photo.
        settleUntil(() -> !form.idUrl.isEmpty());
        takePhoto(form, R.id.iv_card);
        settleUntil(() -> !form.cardUrl.isEmpty());
        form.findViewById(R.id.rl_job).performClick();
        typeInDialog("质检员");
        form.findViewById(R.id.rl_job_time).performClick();
        typeInDialog("2022年");
        form.submitButton.performClick();
        settle();
        assertEquals("资料提交完毕，等待审核", toast());
        // The new application is the last jobers row; both photo keys name files that the backend
        // stored.
        JsonObject row = backend.table("jobers").get(backend.table("jobers").size() - 1);
        assertEquals(1, row.get("uid").getAsInt());
        assertTrue(row.get("auth_id_url").getAsString().startsWith("circle/jober/1/1/jober_"));
        assertTrue(backend.files.containsKey(row.get("auth_id_url").getAsString()));
        assertTrue(backend.files.containsKey(row.get("auth_card_url").getAsString()));
        assertEquals("质检员", row.get("job_name").getAsString());
        assertEquals(1, row.get("verify_status").getAsInt());
    }

    /** Taps a photo of the form and answers the camera it opens with a picture in the file it names. */
    private void takePhoto(Activity form, int photo) throws IOException {
        // The tap must start ACTION_IMAGE_CAPTURE before anything is written.
        form.findViewById(photo).performClick();
        Intent camera = nextStarted(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 30 ARGB_8888 bitmap is written as PNG at quality 100 to tempPhotoPath; the
        // result carries no data, so the form has to read the photo from that file.
        try (FileOutputStream out = new FileOutputStream(PhotoPicker.tempPhotoPath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void myReferralsEditPauseRefreshAndDeleteJobs() {
        loginAs(2);
        JoberMyActivity my = open(JoberMyActivity.class, null);
        String shown = texts(my.findViewById(android.R.id.content));
        // User 2's page shows the note about the three-job limit, the weixin id and the job 叉车工.
        assertTrue(shown, shown.contains("*您最多可发布3条内推岗位") && shown.contains("lina_hr") && shown.contains("叉车工"));
        my.findViewById(R.id.rl_weixin).performClick();
        // Editing the weixin id saves it to the first jobers row and toasts that the profile was
        // updated.
        typeInDialog("lina_hr2");
        settle();
        assertEquals("资料更新成功", toast());
        assertEquals("lina_hr2", backend.table("jobers").get(0).get("weixin").getAsString());

        View first = ((ViewGroup) my.findViewById(R.id.list_view)).getChildAt(0);
        // btn_status toggles a job's status: the first tap sets job 1 to 1 and the second sets it
        // back to 0.
        first.findViewById(R.id.btn_status).performClick();
        settle();
        assertEquals("操作成功", toast());
        assertEquals("1", joberJob(1).get("status").getAsString());
        first = ((ViewGroup) my.findViewById(R.id.list_view)).getChildAt(0);
        first.findViewById(R.id.btn_status).performClick();
        settle();
        assertEquals("0", joberJob(1).get("status").getAsString());
        // Refreshing the second job must raise its updated_time above the earlier value.
        long before = joberJob(2).get("updated_time").getAsLong();
        ((ViewGroup) my.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.btn_refresh).performClick();
        settle();
        assertTrue(joberJob(2).get("updated_time").getAsLong() > before);
        ((ViewGroup) my.findViewById(R.id.list_view)).getChildAt(2).findViewById(R.id.btn_delete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.flat_dialog_ok_btn).performClick();
        // Deleting the third row goes through a ConfirmDialog; after OK, job 3 is gone and the
        // list holds two jobs.
        settle();
        assertEquals(null, joberJob(3));
        assertEquals(2, my.jobs.size());
        ((ViewGroup) my.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.btn_edit).performClick();
        // Edit starts JoberPublishActivity with the job's jid.
        Intent edit = nextStarted(my);
        assertEquals(JoberPublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("jid", 0));

        loginAs(1);
        // User 1 is not an approved referrer, so my referrals toasts and finishes.
        JoberMyActivity notJober = open(JoberMyActivity.class, null);
        assertEquals("员工未认证", toast());
        assertTrue(notJober.isFinishing());
    }

    @Test
    public void publishingChecksTheLimitAndFieldsAndCreatesOrEditsAJob() {
        loginAs(2);
        JoberMyActivity my = open(JoberMyActivity.class, null);
        // User 2 already has three jobs, the limit stated on the page, so publishing is refused
        // until job 3 is removed from the backend.
        my.findViewById(R.id.btn_publish).performClick();
        settle();
        assertEquals("发布的内推岗位已达上限", toast());
        backend.table("jober_jobs").remove(joberJob(3));
        my.findViewById(R.id.btn_publish).performClick();
        settle();
        JoberPublishActivity publish = open(JoberPublishActivity.class, nextStarted(my));
        publish.findViewById(R.id.rl_job).performClick();
        Intent pick = nextStarted(publish);
        // The name picker lists 分拣员; a custom name entered in its dialog finishes the picker, and
        // its result intent is passed back to the publish form.
        JoberPubNameActivity names = open(JoberPubNameActivity.class, pick);
        assertTrue(texts(names.findViewById(R.id.list_view)).contains("分拣员"));
        names.findViewById(R.id.rl_dialog).performClick();
        typeInDialog("物料员");
        assertTrue(names.isFinishing());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(names).getResultIntent());
        assertEquals("物料员", publish.nameView.getText().toString());
        publish.submitButton.performClick();
        // A name alone is refused; once intro, salary and demand are filled in, submitting
        // succeeds.
        assertEquals("信息未填写完整", toast());
        publish.findViewById(R.id.rl_job_intro).performClick();
        typeInDialog("仓库物料收发");
        publish.findViewById(R.id.rl_job_salary).performClick();
        typeInDialog("6000");
        publish.findViewById(R.id.rl_job_demand).performClick();
        typeInDialog("能吃苦");
        publish.submitButton.performClick();
        settle();
        assertEquals("岗位提交完毕", toast());
        // With job 3 removed, the new job is the third jober_jobs row, with verify 0, and it
        // appears in my referrals' list.
        JsonObject made = backend.table("jober_jobs").get(2);
        assertEquals("物料员", made.get("name").getAsString());
        assertEquals(0, made.get("verify").getAsInt());
        assertTrue(publish.isFinishing());
        assertTrue(texts(my.findViewById(R.id.list_view)).contains("物料员"));

        // Opening with jid 2 loads job 2 for editing; the changed salary is saved and verify is 0
        // after the edit.
        JoberPublishActivity edit = open(JoberPublishActivity.class, new Intent().putExtra("jid", 2));
        assertEquals("质检员", edit.nameView.getText().toString());
        edit.findViewById(R.id.rl_job_salary).performClick();
        typeInDialog("5800");
        edit.submitButton.performClick();
        settle();
        assertEquals("5800", joberJob(2).get("salary").getAsString());
        assertEquals(0, joberJob(2).get("verify").getAsInt());
    }
}
