/*
 * Checks the match list screens by opening each one for a logged-in user and comparing its lists,
 * rendered rows, started intents and the backend rows that actions add or remove. row renders one
 * adapter position off-screen and gathers its text, so rows are checked without scrolling.
 * Load-more is driven by pull with true and checked through backend.lastParams, the latest
 * request's parameters. Permission and image flows call the activity's result callback or
 * pickImage directly instead of going through system screens.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import app.main.fragment.MatchRequestFragment;
import app.match.ui.MatchRequestActivity2;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.RoomDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.match.MatchCollectActivity;
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.activity.match.MatchIndexOldActivity;
import com.evtavia.mobile.activity.match.MatchIndexPostActivity;
import com.evtavia.mobile.activity.match.MatchPhotoActivity;
import com.evtavia.mobile.activity.match.MatchRequestActivity;
import com.evtavia.mobile.activity.match.MatchSettingActivity;
import com.evtavia.mobile.activity.match.MatchVisitActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The match lists: album, requests, visitors, collects, the older index and request screens, the room picker. */
public class MatchListsTest extends MatchTestBase {

    /**
     * Passing no view to reuse makes the adapter build a fresh row for that position, whose text
     * is then gathered.
     */
    private static String row(android.widget.BaseAdapter adapter, int position, ListView list) {
        return texts(adapter.getView(position, null, list));
    }

    @Test
    public void albumShowsMyPhotosWithAnAddSlot() {
        loginAs(2);
        MatchPhotoActivity album = open(MatchPhotoActivity.class, null);
        assertEquals(2, album.matchPhotos.size());
        assertEquals("match/upload/0/0/1700000004_14.jpg", album.photoUrls.get(1));
        assertEquals(3, album.photoUrls.size());
        // User 2 has two photos. photoUrls holds their keys plus a trailing empty string for the
        // add slot, so it is one longer than matchPhotos.
        assertEquals("", album.photoUrls.get(2));
    }

    @Test
    public void addedPhotoIsUploadedRecordedAndShown() throws Exception {
        loginAs(2);
        MatchPhotoActivity album = open(MatchPhotoActivity.class, null);
        // Position 2 is the add slot, and pickImage supplies an image through its view.
        pickImage(album, album.photoAdapter.getView(2, null, album.photoGridView).findViewById(R.id.iv_image));
        // The photo is compressed on a thread of its own before its upload starts: settle until it is recorded.
        settleUntil(() -> album.matchPhotos.size() == 3);
        assertEquals(3, album.matchPhotos.size());
        String key = album.photoUrls.get(2);
        // The uploaded key shares the seeded photos' folder and ends in .png, and the backend's
        // file store now holds it.
        assertTrue(key, key.startsWith("match/upload/0/0/") && key.endsWith(".png"));
        assertTrue(backend.files.containsKey(key));
        JsonObject photo = backend.table("match_photos").get(backend.table("match_photos").size() - 1);
        assertEquals(2, photo.get("uid").getAsInt());
        assertEquals(key, photo.get("file_url").getAsString());
        // After the upload the empty add slot has moved to index 3, after the new photo.
        assertEquals("", album.photoUrls.get(3));
    }

    @Test
    public void addingAPhotoNeedsTheCameraAndStorage() {
        loginAs(2);
        MatchPhotoActivity album = open(MatchPhotoActivity.class, null);
        View add = album.photoAdapter.getView(2, null, album.photoGridView).findViewById(R.id.iv_image);
        add.performClick();
        // The result callback is called directly with a denial. The first tap asks for the camera;
        // once the camera is granted, the next tap asks for storage instead.
        album.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予摄像机权限", toast());
        shadowOf(album.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.performClick();
        album.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予存储权限", toast());
        // With the storage request denied nothing is uploaded, and the table still holds its five
        // seeded rows.
        assertEquals(4, backend.table("match_photos").size() - 1);
    }

    @Test
    public void deletingAPhotoRemovesItsRecordAndKeepsTheAddSlot() {
        loginAs(1);
        // Three more photos for user 1 (pids 20 to 22) make five with the two seeded, so photoUrls
        // has six entries counting the add slot.
        for (int pid = 20; pid < 23; pid++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("pid", pid);
            photo.addProperty("uid", 1);
            photo.addProperty("file_url", "match/upload/0/0/17000000" + pid + "_1.jpg");
            backend.table("match_photos").add(photo);
        }
        MatchPhotoActivity album = open(MatchPhotoActivity.class, null);
        assertEquals(6, album.photoUrls.size());
        // Deleting position 0 removes the photo record with pid 1, as the loop at the end checks.
        // That leaves four photos, with the add slot at index 4.
        album.photoAdapter.getView(0, null, album.photoGridView).findViewById(R.id.iv_delete).performClick();
        settle();
        assertEquals(4, album.matchPhotos.size());
        assertEquals(5, album.photoUrls.size());
        assertEquals("", album.photoUrls.get(4));
        for (JsonObject photo : backend.table("match_photos")) {
            assertTrue(photo.get("pid").getAsInt() != 1);
        }
    }

    @Test
    public void receivedRequestsShowTheSendersWeChatToCopyAndOpenTheSender() {
        loginAs(1);
        MatchRequestActivity requests = open(MatchRequestActivity.class, null);
        MatchRequestFragment received = requests.productFragment;
        // The received tab has type 0. Comparing it as text works whether the field holds a number
        // or a string.
        assertEquals("0", "" + received.type);
        assertEquals(2, received.matches.size());
        String first = row(received.adapter, 0, received.listView);
        assertTrue(first, first.contains("静静") && first.contains("同在上海，交个朋友") && first.contains("chenjing25"));
        assertTrue(row(received.adapter, 1, received.listView).contains("lina_sz"));
        received.adapter.getView(1, null, received.listView).findViewById(R.id.btn_copy).performClick();
        // The copy button puts that row's contact id on the clipboard, and clip reads it back.
        assertEquals("lina_sz", clip());
        assertEquals("复制成功", toast());
        received.listView.performItemClick(null, 0, 0);
        Intent detail = nextStarted(requests);
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a received request opens the sender's profile, uid 60.
        assertEquals(60, detail.getIntExtra("to_uid", 0));

        loginAs(62);
        requests = open(MatchRequestActivity.class, null);
        // User 62 has no requests, so the list shows its empty hint.
        assertTrue(texts(requests.productFragment.getView()).contains("暂无交换微信号请求"));

        // Pages that the system makes anew, as after a rotation, keep their type.
        ActivityController<MatchRequestActivity> screen = Robolectric.buildActivity(MatchRequestActivity.class).setup();
        screen.recreate();
        settle();
        // After the system rebuilds the pages on recreate, at least one restored page must still
        // report type 1, so a page's type is not lost when it is restored.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof MatchRequestFragment && ((MatchRequestFragment) page).type == 1));
    }

    @Test
    public void sentRequestsShowTheirState() {
        loginAs(1);
        MatchRequestActivity requests = open(MatchRequestActivity.class, null);
        requests.findViewById(R.id.wrap_tab_post).performClick();
        // Tapping the sent tab moves the pager to page 1, which is the page held as postFragment.
        assertEquals(1, requests.viewPager.getCurrentItem());
        MatchRequestFragment sent = requests.postFragment;
        String first = row(sent.adapter, 0, sent.listView), second = row(sent.adapter, 1, sent.listView);
        assertTrue(first, first.contains("涛哥") && first.contains("已拒绝"));
        assertTrue(second, second.contains("芳芳") && second.contains("待审核"));
    }

    @Test
    public void visitorsAreListedNewestFirstAndOpenTheVisitor() {
        loginAs(1);
        MatchVisitActivity visits = open(MatchVisitActivity.class, null);
        assertEquals(2, visits.matchList.size());
        assertEquals("娜娜", visits.matchList.get(0).getNickname());
        assertEquals("静静", visits.matchList.get(1).getNickname());
        pull(visits.pullRefreshScrollView, true);
        // The visitors list shows the newest visit first. Loading more adds nothing, so the count
        // stays at 2.
        assertEquals(2, visits.matchList.size());
        visits.listView.performItemClick(null, 0, 0);
        // Row 0 is the newest visitor, uid 2.
        assertEquals(2, nextStarted(visits).getIntExtra("to_uid", 0));
    }

    @Test
    public void collectedProfilesAreListedAndPagedAndEmptyShowsAHint() {
        loginAs(1);
        MatchCollectActivity collects = open(MatchCollectActivity.class, null);
        String text = shown(collects);
        assertTrue(text, text.contains("静静") && text.contains("娜娜"));
        pull(collects.scrollWrap, true);
        // Load-more sends the id of the last shown collect, 1, as last_id. With nothing further,
        // it shows the no_more_data toast.
        assertEquals("1", backend.lastParams.get("last_id"));
        assertEquals(collects.getString(R.string.no_more_data), toast());

        loginAs(2);
        // User 2 has no collects and sees the empty hint.
        assertTrue(shown(open(MatchCollectActivity.class, null)).contains("还没有收藏"));
    }

    @Test
    public void olderIndexListsProfilesShowsTheBadgeAndOpensAProfileWhenOpen() {
        loginAs(1);
        MatchIndexOldActivity index = open(MatchIndexOldActivity.class, null);
        String text = shown(index);
        assertTrue(text, text.contains("芳芳") && text.contains("娜娜") && text.contains("有新访客"));
        // checkStatus is a static field, so it holds the result of the latest check across
        // screens. It is 1 for user 1, whose index allows opening profiles.
        assertEquals(1, MatchIndexOldActivity.checkStatus);
        index.listView.performItemClick(null, 0, 0);
        assertEquals(61, nextStarted(index).getIntExtra("to_uid", 0));
        index.findViewById(R.id.ll_collect).performClick();
        assertEquals(MatchCollectActivity.class.getName(), started(index));

        loginAs(62);
        index = open(MatchIndexOldActivity.class, null);
        assertEquals(View.GONE, index.visitNewText.getVisibility());
        index.listView.performItemClick(null, 0, 0);
        ConfirmDialog closed = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // For user 62 the new-visitor badge is hidden, and a row tap shows the closed notice
        // instead of a profile. OK on it leads to settings.
        assertEquals("您已关闭恋爱相亲角", closed.contentText.getText().toString());
        closed.okButton.performClick();
        assertEquals(MatchSettingActivity.class.getName(), started(index));
    }

    @Test
    public void postScreenListsPostsNewestFirstPagesOnAndOpensOne() {
        loginAs(1);
        MatchIndexPostActivity screen = open(MatchIndexPostActivity.class, null);
        // The first page holds at most ten posts, or fewer if the table is smaller.
        assertEquals(Math.min(10, backend.table("posts").size()), screen.posts.size());
        assertTrue(row(screen.adapter, 0, screen.listView).contains("松江有没有好的电子厂"));
        assertEquals(100, screen.posts.get(2).getPid());
        // Pages are pulled until every post is shown, at most five times, and then once more to
        // reach the end. That last request sends the oldest updated_time as last_updated_time and
        // gets the no_more_data toast.
        for (int k = 0; k < 5 && screen.posts.size() < backend.table("posts").size(); k++) pull(screen.refreshLayout, true);
        pull(screen.refreshLayout, true);
        long oldest = backend.table("posts").stream().mapToLong(r -> r.get("updated_time").getAsLong()).min().getAsLong();
        assertEquals(String.valueOf(oldest), backend.lastParams.get("last_updated_time"));
        assertEquals(screen.getString(R.string.no_more_data), toast());
        // The post is opened for a result, and row 1 is pid 101.
        screen.listView.performItemClick(null, 1, 1);
        Intent post = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ForumPostInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(101, post.getIntExtra("pid", 0));
        // A post changed there reloads the feed from its first page.
        shadowOf(screen).receiveResult(post, Activity.RESULT_OK, new Intent());
        settle();
        // The reload sends last_updated_time 0, the value used for the first page.
        assertEquals("0", backend.lastParams.get("last_updated_time"));
    }

    @Test
    public void likeOnThePostScreenFlipsWithItsCountAndNeedsAProfile() {
        loginAs(1);
        MatchIndexPostActivity screen = open(MatchIndexPostActivity.class, null);
        screen.adapter.getView(2, null, screen.listView).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(1, screen.posts.get(2).getIs_like());
        assertEquals(2, screen.posts.get(2).getLike_num());
        // Post pid 100 has one like from another user. User 1's like adds a row, making two rows
        // and a count of 2, and the second tap removes both again.
        assertEquals(2, backend.table("likes").stream().filter(l -> l.has("pid") && l.get("pid").getAsInt() == 100).count());
        screen.adapter.getView(2, null, screen.listView).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(0, screen.posts.get(2).getIs_like());
        assertEquals(1, screen.posts.get(2).getLike_num());

        loginAs(3);
        screen = open(MatchIndexPostActivity.class, null);
        screen.adapter.getView(2, null, screen.listView).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals("请您先完善基本信息", toast());
        assertEquals(RegInfoActivity.class.getName(), started(screen));
        // User 3 has not completed their profile, so the tap shows a toast and opens the
        // registration-info screen, and no like row is added; the count stays 1.
        assertEquals(1, backend.table("likes").stream().filter(l -> l.has("pid") && l.get("pid").getAsInt() == 100).count());
    }

    @Test
    public void olderRequestScreenLoadsTheSentRequestsOnOpening() {
        loginAs(1);
        MatchRequestActivity2 requests = open(MatchRequestActivity2.class, null);
        // The older request screen loads the sent requests as it opens. Row 0 opens uid 66.
        assertEquals(2, requests.matches.size());
        assertTrue(row(requests.matchAdapter, 1, requests.listView).contains("待审核"));
        requests.listView.performItemClick(null, 0, 0);
        assertEquals(66, nextStarted(requests).getIntExtra("to_uid", 0));
    }

    @Test
    public void roomPickerReturnsTheChosenLayout() {
        loginAs(1);
        MatchPhotoActivity host = open(MatchPhotoActivity.class, null);
        String[] picked = new String[1];
        // An anonymous class is used here because the listener has two methods. Only onConfirm
        // records anything.
        RoomDialog dialog = new RoomDialog(host, new RoomDialog.RoomListener() {
            @Override
            public void onConfirm(String roomNumber) {
                picked[0] = roomNumber;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        ((ListView) dialog.livingRoomWheel.getChildAt(0)).performItemClick(null, 2, 2);
        ((ListView) dialog.bedroomWheel.getChildAt(0)).performItemClick(null, 3, 3);
        ((ListView) dialog.balconyWheel.getChildAt(0)).performItemClick(null, 1, 1);
        dialog.okButton.performClick();
        // Positions 2, 3 and 1 are clicked on each wheel's inner ListView. OK joins the choices in
        // the order living rooms, bedrooms, balconies.
        assertEquals("2厅3室1阳台", picked[0]);
    }
}
