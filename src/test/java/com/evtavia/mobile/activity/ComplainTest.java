/*
 * Robolectric tests that drive the complaint screens against the in-memory backend inherited from
 * AppTest: the complaint tab of MainActivity, the complaint index, search, the user's own list,
 * the create/edit form with its content editor and photo picker, the detail screen and the appeal
 * screen. Each test logs in with a seeded user id, or stays logged out, and opens an activity with
 * an optional intent. It then fires clicks, pulls and dialog input, calls settle() so queued work
 * finishes, and checks both the views and the backend tables. Lists are paged ten at a time.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ConfirmDialog;
import app.ui.main.ComplainFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.auth.LoginActivity;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.complain.ComplainAppealActivity;
import com.evtavia.mobile.activity.complain.ComplainCreateActivity;
import com.evtavia.mobile.activity.complain.ComplainDetailActivity;
import com.evtavia.mobile.activity.complain.ComplainEtContentActivity;
import com.evtavia.mobile.activity.complain.ComplainIndexActivity;
import com.evtavia.mobile.activity.complain.ComplainMyListActivity;
import com.evtavia.mobile.activity.complain.ComplainSearchActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 投诉 tab, the complaint search, and the complaint screens (my list, create/edit, detail, appeal). */
public class ComplainTest extends AppTest {

    /**
     * Switches MainActivity to the complaint page by clicking the parent view of that tab's label
     * rather than the label itself. It then returns the fragment held in pages[] for that tab,
     * after settle() lets it load.
     */
    private ComplainFragment complainTab(MainActivity main) {
        ((View) main.tabViews[MainActivity.TAB_COMPLAIN].getParent()).performClick();
        settle();
        return (ComplainFragment) main.pages[MainActivity.TAB_COMPLAIN];
    }

    /** Adds complaint posts against a company, older than the seeded ones. */
    private void addComplaints(int n, String company) {
        for (int i = 0; i < n; i++) {
            // Each copy is a deep copy of seeded post 400, so only pid, company and time differ
            // from it.
            JsonObject post = backend.table("posts").stream().filter(r -> r.get("pid").getAsInt() == 400).findFirst().get().deepCopy();
            // Copies get pids 460, 461, …; with n = 9 the last one is 468.
            post.addProperty("pid", 460 + i);
            post.addProperty("sue_company", company);
            // Times count down from 1600000000, so a later copy is older: 468 sorts after 460.
            post.addProperty("updated_time", 1600000000 - i);
            backend.table("posts").add(post);
        }
    }

    @Test
    public void complainTabListsComplaintPostsWithTheirCount() {
        // User 1 sees the two seeded complaint posts; the count view shows "2".
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        ComplainFragment tab = complainTab(main);
        assertEquals("2", tab.countView.getText().toString());
        String shown = texts(tab.listView);
        assertTrue(shown, shown.indexOf("苏州鑫达劳务") < shown.indexOf("昆山速聘中介") && shown.contains("supin_dy"));
        // A pull-up with both posts already loaded fetches nothing new: it shows the no-more-data
        // toast and leaves posts at 2.
        pull(tab.refreshLayout, true);
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, tab.posts.size());
        // Row 1 is the second post by time, which carries pid 401 in the started intent.
        clickRow(tab.listView, 1);
        Intent post = nextStarted(main);
        assertEquals(ForumPostInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(401, post.getIntExtra("pid", 0));
        tab.getView().findViewById(R.id.iv_search).performClick();
        assertEquals(ComplainSearchActivity.class.getName(), started(main));
        // The ll_weixin view opens a dialog, not a new activity.
        tab.getView().findViewById(R.id.ll_weixin).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void complainIndexPagesByUpdatedTime() {
        // Nine added plus the two seeded make eleven, so the count reads "11" while the first page
        // holds only ten.
        addComplaints(9, "无锡某劳务");
        ComplainIndexActivity index = open(ComplainIndexActivity.class, null);
        assertEquals("11", index.countView.getText().toString());
        assertEquals(10, index.posts.size());
        // The pull-up loads page two, which holds just the oldest post, pid 468 at index 10.
        pull(index.refreshLayout, true);
        settle();
        assertEquals(11, index.posts.size());
        assertEquals(468, index.posts.get(10).getPid());
        // A pull-down reloads from the first page, so the list drops back to ten.
        pull(index.refreshLayout, false);
        settle();
        assertEquals(10, index.posts.size());
        index.findViewById(R.id.rl_search).performClick();
        assertEquals(ComplainSearchActivity.class.getName(), started(index));
    }

    @Test
    public void complaintPublishedFromTheTabShowsAfterPullDownAndInSearch() {
        // User 2 has a profile and may publish; the tab's publish button opens
        // ForumPublishActivity with type 2.
        loginAs(2);
        MainActivity main = open(MainActivity.class, null);
        ComplainFragment tab = complainTab(main);
        tab.getView().findViewById(R.id.rl_publish).performClick();
        Intent intent = nextStarted(main);
        assertEquals(2, intent.getIntExtra("type", 0));
        ForumPublishActivity form = open(ForumPublishActivity.class, intent);
        ((TextView) form.findViewById(R.id.et_content)).setText("交了体检费没安排进厂");
        // Publishing with content but no target company is refused with a toast, and nothing is
        // sent.
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写曝光对象", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_to_company).performClick();
        typeInDialog("无锡某中介");
        form.findViewById(R.id.rl_to_phone).performClick();
        typeInDialog("wuxi_zj");
        // The company and phone/weixin fields are filled through input dialogs before the second
        // publish goes through.
        form.findViewById(R.id.btn_publish).performClick();
        settle();
        assertTrue(form.isFinishing());
        // The tab is not refreshed by the publish itself; it still shows the two old posts until
        // it is pulled down.
        assertEquals(2, tab.posts.size());

        // After a pull-down the new post is first, being the newest, and the count rises to 3.
        pull(tab.refreshLayout, false);
        settle();
        assertEquals("3", tab.countView.getText().toString());
        assertEquals("无锡某中介", tab.posts.get(0).getSue_company());
        assertEquals("wuxi_zj", tab.posts.get(0).getSue_weixin());
        assertEquals("李娜", tab.posts.get(0).getAuthor_info().getNickname());

        ComplainSearchActivity search = open(ComplainSearchActivity.class, null);
        // A partial company keyword is enough for the search to return the new post.
        search.keywordInput.setText("无锡");
        search.searchButton.performClick();
        settle();
        assertEquals("交了体检费没安排进厂", search.posts.get(0).getContent());
    }

    @Test
    public void userWithoutProfileIsSentToRegInfoToPublishAComplaint() {
        // While logged out, publish leads to the login screen.
        ComplainIndexActivity loggedOut = open(ComplainIndexActivity.class, null);
        loggedOut.findViewById(R.id.rl_publish).performClick();
        assertEquals(LoginActivity.class.getName(), started(loggedOut));

        // User 3 is logged in but has no basic profile, so publish shows a toast and starts
        // RegInfoActivity with type 3.
        loginAs(3);
        ComplainIndexActivity index = open(ComplainIndexActivity.class, null);
        index.findViewById(R.id.rl_publish).performClick();
        assertEquals("请您先完善基本信息", ShadowToast.getTextOfLatestToast());
        Intent reg = nextStarted(index);
        assertEquals(RegInfoActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(3, reg.getIntExtra("type", 0));
    }

    @Test
    public void searchFindsComplaintsByTypeAndPagesOnPullUp() {
        addComplaints(10, "常州鑫达人力");
        ComplainSearchActivity search = open(ComplainSearchActivity.class, null);
        // served counts backend requests; pressing search with an empty keyword must leave it
        // unchanged.
        int served = backend.served.get();
        search.searchButton.performClick();
        settle();
        assertEquals(served, backend.served.get());

        // The keyword matches the ten added companies plus one seeded company, so the count text
        // reports 11. The default search type is sent as "company".
        search.keywordInput.setText("鑫达");
        search.searchButton.performClick();
        settle();
        assertEquals("共有11条相关曝光", search.countView.getText().toString());
        assertEquals("company", backend.lastParams.get("type"));
        assertEquals(10, search.posts.size());
        // The first page gives 10; the pull-up brings the eleventh.
        pull(search.refreshView, true);
        settle();
        assertEquals(11, search.posts.size());
        // Searching again after all eleven have loaded ends with the no-more-data toast.
        search.searchButton.performClick();
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // Picking another type in the dialog relabels the type view and clears both the keyword
        // and the earlier results.
        search.typeView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.telphone_wrap).performClick();
        assertEquals("手微号", search.typeView.getText().toString());
        assertEquals("", search.keywordInput.getText().toString());
        assertEquals(0, search.posts.size());
        // A partial number under the new type finds one seeded post.
        search.keywordInput.setText("1370000");
        search.searchButton.performClick();
        settle();
        assertEquals(1, search.posts.size());
        assertEquals("收费介绍", search.posts.get(0).getTitle());
        // The weixin text in the row is a Spanned, not a plain String.
        TextView weixin = row(search.listView, 0).findViewById(R.id.tv_weixin);
        assertTrue(weixin.getText() instanceof android.text.Spanned);

        // With no match, the count view is hidden and the empty view shows its placeholder text.
        search.keywordInput.setText("nobody");
        search.searchButton.performClick();
        settle();
        assertEquals(View.GONE, search.countView.getVisibility());
        assertTrue(texts(search.emptyView).contains("暂无相关曝光"));
    }

    @Test
    public void myComplaintsListOpensEditsAndDeletes() {
        // User 1 owns two complaints, the newer one (cid 2) first.
        loginAs(1);
        ComplainMyListActivity mine = open(ComplainMyListActivity.class, null);
        assertEquals(2, mine.complains.size());
        assertEquals("押金不退", mine.complains.get(0).getTitle());
        assertTrue(texts(mine.listView).contains("苏州鑫达劳务"));
        // Row 1 is cid 1; tapping a row opens it by complain_id.
        clickRow(mine.listView, 1);
        assertEquals(1, nextStarted(mine).getIntExtra("complain_id", 0));
        // The edit button on row 0 opens the form for cid 2.
        row(mine.listView, 0).findViewById(R.id.btn_edit).performClick();
        Intent edit = nextStarted(mine);
        assertEquals(ComplainCreateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("complain_id", 0));

        // Delete asks in a ConfirmDialog; only its OK button sends the request.
        row(mine.listView, 0).findViewById(R.id.btn_delete).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除此条"));
        confirm.okButton.performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mine.complains.size());
        // The deleted row leaves the backend table (3 to 2), and the list shrinks to one without a
        // reload.
        assertEquals(2, backend.table("complains").size());
        assertNull(backend.table("complains").stream().filter(c -> c.get("cid").getAsInt() == 2).findFirst().orElse(null));

        // User 3 owns no complaints, so the empty view shows its message.
        loginAs(3);
        ComplainMyListActivity none = open(ComplainMyListActivity.class, null);
        assertTrue(texts(none.emptyView).contains("您没有发布曝光消息"));
    }

    @Test
    public void editingAComplaintLoadsItAndSavesTheChanges() {
        loginAs(1);
        // Passing complain_id puts the form in edit mode; it loads company, phone and existing
        // image URLs into the fields.
        ComplainCreateActivity form = open(ComplainCreateActivity.class, new Intent().putExtra("complain_id", 1));
        assertEquals("苏州鑫达劳务", form.toCompanyView.getText().toString());
        assertEquals("13912345678", form.toPhoneView.getText().toString());
        assertTrue(form.photoList.contains("https://img.app.example/complain/1.jpg"));

        form.findViewById(R.id.rl_title).performClick();
        typeInDialog("工资拖欠半年");
        form.findViewById(R.id.rl_content).performClick();
        // Content is edited in a separate activity started for a result; the test opens it with
        // the same intent and hands its result back by hand.
        ShadowActivity.IntentForResult content = shadowOf(form).getNextStartedActivityForResult();
        ComplainEtContentActivity editor = open(ComplainEtContentActivity.class, content.intent);
        assertEquals("入职后工资一直拖欠，多次催要无果", editor.contentEdit.getText().toString());
        editor.contentEdit.setText("拖欠工资半年，劳动仲裁中");
        editor.sendButton.performClick();
        assertTrue(editor.isFinishing());
        shadowOf(form).receiveResult(content.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("拖欠工资半年，劳动仲裁中", form.contentView.getText().toString());

        // Saving an edit updates record 0 in place, keeping the table at 3 rows. It opens the
        // detail for the same id and finishes the form.
        form.publishButton.performClick();
        settle();
        Intent detail = nextStarted(form);
        assertEquals(ComplainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("complain_id", 0));
        assertTrue(form.isFinishing());
        JsonObject saved = backend.table("complains").get(0);
        assertEquals("工资拖欠半年", saved.get("title").getAsString());
        assertEquals("拖欠工资半年，劳动仲裁中", saved.get("content").getAsString());
        assertEquals("https://img.app.example/complain/1.jpg", saved.get("images").getAsString());
        assertEquals(3, backend.table("complains").size());
    }

    @Test
    public void newComplaintIsCheckedThenCreatedAndLeavingAsksFirst() {
        loginAs(2);
        ComplainCreateActivity form = open(ComplainCreateActivity.class, null);
        form.findViewById(R.id.rl_title).performClick();
        // The long title is entered first, but the empty content is reported first, so content is
        // checked before title length.
        typeInDialog("这是一个超过十六个字的很长很长的标题");
        form.publishButton.performClick();
        assertEquals("请填写内容~", ShadowToast.getTextOfLatestToast());
        // With content present, the title over 16 characters is refused and the table stays at 3
        // rows.
        form.contentView.setText("扣押身份证");
        form.publishButton.performClick();
        assertEquals("标题不能超过16个字", ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.table("complains").size());

        // Leaving with something written asks first.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ConfirmDialog leave = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(leave.getWindow().getDecorView()).contains("确定退出发布页面？"));
        // Cancel in the leave dialog keeps the form open.
        leave.cancelButton.performClick();
        assertFalse(form.isFinishing());

        form.findViewById(R.id.rl_title).performClick();
        typeInDialog("扣证");
        form.findViewById(R.id.rl_to_company).performClick();
        typeInDialog("杭州某厂");
        form.publishButton.performClick();
        settle();
        // The new record is appended as cid 4, owned by the logged-in user 2, and its id is passed
        // on to the detail screen.
        JsonObject created = backend.table("complains").get(3);
        assertEquals(4, created.get("cid").getAsInt());
        assertEquals(2, created.get("uid").getAsInt());
        assertEquals("杭州某厂", created.get("to_company").getAsString());
        assertEquals(4, nextStarted(form).getIntExtra("complain_id", 0));

        // A form with nothing entered closes on back without a dialog.
        ComplainCreateActivity empty = open(ComplainCreateActivity.class, null);
        empty.findViewById(R.id.wrap_back).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void photosNeedBothPermissionsAndGoUpWithTheComplaint() throws Exception {
        loginAs(1);
        ComplainCreateActivity form = open(ComplainCreateActivity.class, null);
        // On an empty form row 0 is the add tile, and tapping it first requests the camera
        // permission.
        row(form.photoGridView, 0).findViewById(R.id.iv_image).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        // A denial only toasts. The grant must also be set on the application, because the form
        // then asks for storage next.
        form.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予摄像机权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After camera, storage is requested; once both are granted the picker opens with request
        // code 3 and a limit of 8.
        assertEquals(ComplainCreateActivity.REQUEST_STORAGE_PERMISSION, shadowOf(form).getLastRequestedPermission().requestCode);
        form.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        assertEquals(8, picker.intent.getIntExtra("maxNum", 0));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wage.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker returns file paths under "result"; each file is compressed and uploaded
        // before it joins photoList.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // The photo is compressed on a thread of its own before its upload starts.
        settleUntil(() -> form.photoList.size() >= 2);
        // Two entries: the uploaded key, then the empty entry behind the add tile.
        assertEquals(2, form.photoList.size());
        String key = form.photoList.get(0);
        // photoList holds the upload key, not the local path.
        assertTrue(key, key.startsWith("complain/upload/0/0/") && key.endsWith(".jpg"));
        assertTrue(backend.files.containsKey(key));

        form.contentView.setText("宿舍漏水");
        form.publishButton.performClick();
        settle();
        // Only the key is saved in images; the empty add-tile entry is left out.
        assertEquals(key, backend.table("complains").get(3).get("images").getAsString());

        // The delete tile drops a photo from the form.
        row(form.photoGridView, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, form.photoList.size());

        // Five photos, one deleted: the add tile stays while there are fewer than eight.
        row(form.photoGridView, 0).findViewById(R.id.iv_image).performClick();
        picker = shadowOf(form).getNextStartedActivityForResult();
        picked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            File more = new File(photo.getParentFile(), "wage" + i + ".jpg");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", more);
            picked.add(more.getPath());
        }
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // Five new photos give six entries, the empty add-tile entry still last.
        settleUntil(() -> form.photoList.size() == 6 && form.photoList.get(5).equals(""));
        // Deleting one leaves four photos followed by the empty entry.
        row(form.photoGridView, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(5, form.photoList.size());
        assertEquals("", form.photoList.get(4));
    }

    @Test
    public void complaintDetailShowsTheComplaintAndTakesAReport() {
        loginAs(2);
        // Detail for cid 1 fills title and weixin, shows the number layout and has one picture.
        ComplainDetailActivity detail = open(ComplainDetailActivity.class, new Intent().putExtra("complain_id", 1));
        assertEquals("工资拖欠三个月", detail.titleView.getText().toString());
        assertEquals("xinda666", detail.weixinView.getText().toString());
        assertEquals(View.VISIBLE, detail.numberLayout.getVisibility());
        assertEquals(1, detail.pictures.size());
        // A pull-up refresh issues at least one more backend request.
        int served = backend.served.get();
        pull(detail.refreshScrollView, true);
        settle();
        assertTrue(backend.served.get() > served);

        // The more menu's item opens a report input dialog; empty input is refused with a toast.
        detail.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        typeInDialog("");
        assertEquals("您没有填写内容", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        // A filled report is stored in complain_reports, with complain_id saved as the string "1".
        typeInDialog("对方已经结清工资");
        settle();
        assertEquals("举报成功，我们会尽快核实", ShadowToast.getTextOfLatestToast());
        JsonObject report = backend.table("complain_reports").get(0);
        assertEquals("1", report.get("complain_id").getAsString());
        assertEquals("对方已经结清工资", report.get("content").getAsString());

        // An unknown id ends with a toast saying the complaint does not exist.
        open(ComplainDetailActivity.class, new Intent().putExtra("complain_id", 77));
        assertEquals("曝光不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appealShowsTheIdAndAddressAndCopiesThem() {
        // The appeal screen works without a login; its buttons copy the email and the id text,
        // without their labels, to the clipboard.
        ComplainAppealActivity appeal = open(ComplainAppealActivity.class, new Intent().putExtra("id", 400));
        assertEquals("曝光ID：1013400", appeal.idView.getText().toString());
        assertEquals("邮箱地址：appeal@app.example", appeal.emailView.getText().toString());
        appeal.findViewById(R.id.btn_email).performClick();
        assertEquals("appeal@app.example", clip());
        appeal.findViewById(R.id.btn_id).performClick();
        assertEquals("1013400", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
