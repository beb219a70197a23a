/*
 * Drives ForumPublishActivity through its post kinds, chosen by the "type" extra and "is_square",
 * and checks the toast that each missing field raises, in the order the publish button checks
 * them, before a post reaches the backend. Each test logs in as user 1 through publisher, fills
 * the form, and reads the stored post back with lastPost. Topic and circle pickers are opened with
 * the intent the publisher asked for, and their result goes back through the Robolectric shadow,
 * so the publisher gets the same round trip as on a device. The photo and video tests only see the
 * success toast after their uploads, so they wait with settleUntil.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;


import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.circle.CircleTopicChooseActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.activity.video.VideoAlbumActivity;
import com.evtavia.mobile.activity.video.VideoCameraActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The publish screen for circle, square, company review and exposure posts, with photos or a video. */
public class ForumPublishTest extends ForumTestBase {

    /**
     * Logs in as user 1 before opening, so every form here is published by the same user; the
     * extras choose the post kind.
     */
    private ForumPublishActivity publisher(Intent extras) {
        loginAs(1);
        return open(ForumPublishActivity.class, extras);
    }

    /**
     * Takes the final row of the backend posts table, which is the post just published only if the
     * backend appends new posts at the end.
     */
    private JsonObject lastPost() {
        return backend.table("posts").get(backend.table("posts").size() - 1);
    }

    /** Picks the first row of the screen that the publisher started for a result and hands its answer back. */
    private void pickFrom(ForumPublishActivity publish, View row, Class<? extends Activity> type) {
        // The row is clicked first so that lastStartedForResult returns the intent it produced,
        // which must target the expected picker class.
        row.performClick();
        Intent asked = lastStartedForResult(publish);
        assertEquals(type.getName(), asked.getComponent().getClassName());
        Activity picker = open(type, asked);
        // The list to tap depends on the picker's class: search uses its grid and the topic
        // chooser its list. Any other type is cast to ForumTopicListActivity, so a fourth picker
        // type would fail with ClassCastException. That screen's list sits in its first fragment.
        android.widget.AdapterView<?> list = picker instanceof CircleSearchActivity ? ((CircleSearchActivity) picker).mateGrid
                : picker instanceof CircleTopicChooseActivity ? ((CircleTopicChooseActivity) picker).listView
                : ((ForumTopicListActivity) picker).fragments.get(0).listView;
        // Row 0 is the choice each caller expects, for example topic 新人报到 and circle 上海精工电子 in the
        // circle post test.
        tapRow(list, 0);
        // The picker's own result code and intent go back under the original request intent, so
        // the publisher can match them to its request.
        shadowOf(publish).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps a row of the form and answers the text dialog it opens. */
    private static void enter(View row, String text) {
        // The click must come first so that typeInDialog finds the dialog the row has just opened.
        row.performClick();
        typeInDialog(text);
    }

    @Test
    public void circlePostNeedsTopicCircleContentAndAShortTitle() {
        // Type 0 without is_square is the circle post, which shows the circle post heading.
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 0));
        assertEquals("发布厂圈帖", publish.pageTitleView.getText().toString());
        // The checks run topic, then circle, then content, then title length; each tap stops at
        // the first missing field and publishes nothing.
        tap(publish.publishButton);
        assertEquals("请选择话题", toast());
        pickFrom(publish, publish.topicLayout, CircleTopicChooseActivity.class);
        assertEquals("新人报到", publish.topicNameView.getText().toString());
        tap(publish.publishButton);
        assertEquals("请选择厂圈", toast());
        pickFrom(publish, publish.circleLayout, CircleSearchActivity.class);
        assertEquals("上海精工电子", publish.circleNameView.getText().toString());
        tap(publish.publishButton);
        assertEquals("请填写内容~", toast());
        publish.contentEdit.setText("今天报到，宿舍在几号楼");
        publish.titleEdit.setText("报到第一天想问问宿舍到底在哪栋楼里住");
        tap(publish.publishButton);
        // The long title has 18 characters, over the limit of 16, so it is refused; 报到第一天 has 5
        // and passes.
        assertEquals("标题不能超过16个字", toast());
        publish.titleEdit.setText("报到第一天");
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        // A successful publish both toasts and finishes the screen.
        assertTrue(publish.isFinishing());
        JsonObject post = lastPost();
        assertEquals("报到第一天", post.get("title").getAsString());
        assertEquals(1, post.get("circle_id").getAsInt());
        assertEquals(1, post.get("topic_id").getAsInt());
        // circle_topic_type 0 marks a circle post; the square post below stores 1.
        assertEquals(0, post.get("circle_topic_type").getAsInt());
    }

    @Test
    public void backAsksBeforeDroppingWhatWasWritten() {
        // An untouched form closes at once on the back key, with no dialog.
        ForumPublishActivity empty = publisher(new Intent().putExtra("type", 0));
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());

        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 0));
        publish.contentEdit.setText("写了一半");
        // Once content has been typed, the title bar back button only opens a confirm dialog, and
        // the screen keeps running until it is confirmed.
        publish.wrapBack.performClick();
        assertFalse(publish.isFinishing());
        assertTrue(dialogText().contains("确定退出发布页面？"));
        confirm();
        assertTrue(publish.isFinishing());
    }

    @Test
    public void squarePostPicksItsTopicFromTheCatalogue() {
        // With is_square the circle row is hidden, so the circle check never applies and only the
        // topic is missing.
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 0).putExtra("is_square", true));
        assertEquals(View.GONE, publish.circleLayout.getVisibility());
        publish.contentEdit.setText("找工作先看合同");
        tap(publish.publishButton);
        assertEquals("请选择话题", toast());
        pickFrom(publish, publish.topicLayout, ForumTopicListActivity.class);
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        // Topic 11 is the first row of ForumTopicListActivity's first fragment, the same id
        // ForumTest gets for 求职经验.
        assertEquals(11, lastPost().get("topic_id").getAsInt());
        assertEquals(1, lastPost().get("circle_topic_type").getAsInt());
    }

    @Test
    public void companyReviewNeedsIncomeJobAndYear() {
        // Type 1 is the company review; its company id and name arrive as extras, and the name
        // fills its row directly.
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 1).putExtra("company_id", 1).putExtra("company_name", "上海精工电子"));
        assertEquals("上海精工电子", publish.companyNameView.getText().toString());
        publish.contentEdit.setText("管理规范，加班有加班费");
        tap(publish.publishButton);
        // After content, the review checks run salary, then job, then entry year.
        assertEquals("请选择月收入", toast());
        publish.findViewById(R.id.rl_salary).performClick();
        // The salary row opens a list dialog; picking item 1 must store exactly incomeOptions[1].
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(publish.publishButton);
        assertEquals("请填写您的职位", toast());
        enter(publish.findViewById(R.id.rl_job_name), "质检员");
        tap(publish.publishButton);
        assertEquals("请选择入职年份", toast());
        publish.findViewById(R.id.rl_work_time).performClick();
        // Item 2 of the year dialog must be stored as yearOptions[2], so the expected strings come
        // from the activity's own option arrays rather than from literals.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        JsonObject post = lastPost();
        assertEquals(1, post.get("type").getAsInt());
        assertEquals(1, post.get("company_id").getAsInt());
        assertEquals("质检员", post.get("company_job").getAsString());
        assertEquals(publish.yearOptions[2], post.get("company_time").getAsString());
        assertEquals(publish.incomeOptions[1], post.get("company_salary").getAsString());
    }

    @Test
    public void exposureNeedsOneOfItsTargets() {
        // Type 2 is the exposure post, which shows its own heading.
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 2));
        assertEquals("发布曝光帖", publish.pageTitleView.getText().toString());
        publish.contentEdit.setText("押金不退");
        tap(publish.publishButton);
        // With content but no target filled in, the check asks for an exposure target.
        assertEquals("请填写曝光对象", toast());
        // Each enter taps one target row and types into its dialog; once two targets are filled,
        // publishing succeeds.
        enter(publish.findViewById(R.id.rl_to_phone), "13900001111");
        enter(publish.findViewById(R.id.rl_to_weixin), "dy-laowu");
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        JsonObject post = lastPost();
        assertEquals(2, post.get("type").getAsInt());
        assertEquals("13900001111", post.get("sue_weixin").getAsString());
        assertEquals("dy-laowu", post.get("sue_douyin").getAsString());
        // The company target was never filled in and is sent as an empty string rather than left
        // out.
        assertEquals("", post.get("sue_company").getAsString());
    }

    @Test
    public void photosAreUploadedAndSentAsTheirKeys() throws Exception {
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 2));
        // The first pick goes through the picture button and the second through the image view at
        // grid position 1.
        pickImage(publish, publish.pictureButton);
        pickImage(publish, publish.photoGrid.getAdapter().getView(1, null, publish.photoGrid).findViewById(R.id.iv_image));
        assertEquals(View.VISIBLE, publish.photoGrid.getVisibility());
        // After two picks selectedPhotos holds three entries, while file_list below holds two, so
        // the list's size is not the number of photos sent.
        assertEquals(3, publish.selectedPhotos.size());
        enter(publish.findViewById(R.id.rl_to_company), "速达劳务");
        publish.contentEdit.setText("扣押身份证");
        tap(publish.publishButton);
        // The success toast only comes after the uploads finish, so the loop waits until any toast
        // is shown.
        settleUntil(() -> toast() != null);
        assertEquals("发布成功", toast());
        JsonArray files = lastPost().getAsJsonArray("file_list");
        assertEquals(2, files.size());
        String key = files.get(0).getAsJsonObject().get("file_url").getAsString();
        // Each photo is sent as the key it was uploaded under, which starts with forum/upload/0/0/
        // and must exist among the backend files.
        assertTrue(key, key.startsWith("forum/upload/0/0/"));
        assertTrue(backend.files.containsKey(key));
    }

    @Test
    public void pickingMediaNeedsCameraThenStorage() {
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 2));
        // The first click on the picture button asks for the camera with request code 1004.
        publish.pictureButton.performClick();
        assertEquals(1004, shadowOf(publish).getLastRequestedPermission().requestCode);
        // A denied camera answer shows its toast and asks for nothing more.
        publish.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予摄像机权限", toast());
        // The camera is granted on the application as well as in the answer; the activity then
        // asks for storage with request code 1002.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        publish.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1002, shadowOf(publish).getLastRequestedPermission().requestCode);
        // A denied storage answer has its own toast.
        publish.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予存储权限", toast());
    }

    @Test
    public void videoFromTheGalleryOrCameraIsUploadedWithItsThumbnail() throws Exception {
        // Both permissions are granted before the screen opens; the video button then shows its
        // source dialog with a camera row and a gallery row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForumPublishActivity publish = publisher(new Intent().putExtra("type", 2));
        publish.videoButton.performClick();
        // The camera row starts VideoCameraActivity for a result; the gallery row, tried next,
        // starts VideoAlbumActivity, whose intent is kept so it can be answered later.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        assertEquals(VideoCameraActivity.class.getName(), lastStartedForResult(publish).getComponent().getClassName());
        publish.videoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        Intent album = lastStartedForResult(publish);
        assertEquals(VideoAlbumActivity.class.getName(), album.getComponent().getClassName());

        // The video and its thumbnail are real three-byte files in the cache directory, so they
        // exist on disk when uploaded.
        File video = new File(publish.getCacheDir(), "clip.mp4"), thumb = new File(publish.getCacheDir(), "clip.jpg");
        for (File f : new File[]{video, thumb}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        // The duration metadata is in milliseconds: 65800 ms becomes videoDuration 65, so the
        // seconds are truncated, not rounded up to 66.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65800");
        // The album result carries the video_url and image_url paths; handling it reads the
        // duration and shows the video preview.
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("video_url", video.getPath()).putExtra("image_url", thumb.getPath()));
        assertEquals(65, publish.videoDuration);
        assertEquals(View.VISIBLE, publish.videoPublishView.getVisibility());
        enter(publish.findViewById(R.id.rl_to_company), "速达劳务");
        publish.contentEdit.setText("视频为证");
        tap(publish.publishButton);
        settleUntil(() -> toast() != null);
        assertEquals("发布成功", toast());
        JsonObject file = lastPost().getAsJsonArray("file_list").get(0).getAsJsonObject();
        // The video entry has file_type 2 and its duration in seconds, and its URL starts with
        // video/forum/; the thumbnail is uploaded separately, and its key goes in video_img_url.
        assertEquals(2, file.get("file_type").getAsInt());
        assertEquals(65, file.get("duration").getAsInt());
        assertTrue(file.get("file_url").getAsString().startsWith("video/forum/"));
        assertTrue(backend.files.containsKey(file.get("video_img_url").getAsString()));
    }
}
