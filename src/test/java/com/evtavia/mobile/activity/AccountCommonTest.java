/*
 * Opens each common screen with extras from the test and drives it through clicks, typed text,
 * pulls, and simulated permission or activity results. It checks the text shown, the toasts, the
 * intents started or returned, and the backend rows written. Some screens read static state
 * (AppSettings, AppState, YMApplication) instead of intent extras, so those tests set or read that
 * state around opening the screen. tapDays clicks day cells on the calendar's current ViewPager
 * page. png writes a BitMatrix out as a PNG for the QR screen to decode.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.common.AppSettings;
import app.common.JsBridge;
import app.state.AppState;
import app.ui.dialog.CityFilterDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.CalendarActivity;
import com.evtavia.mobile.activity.common.CheckoutSuccActivity;
import com.evtavia.mobile.activity.common.CmEditTextActivity;
import com.evtavia.mobile.activity.common.PageDetailActivity;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.activity.common.QrScanActivity;
import com.evtavia.mobile.activity.common.UserSearchActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.activity.setting.EditTextActivity;
import com.evtavia.mobile.activity.test.FontTestActivity;
import com.evtavia.mobile.activity.video.VideoPlayerActivity;
import com.evtavia.mobile.bean.NodeFile;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The common screens: content page, photos, payment result, user search, text editors, calendar, QR scan, web page. */
public class AccountCommonTest extends AccountTestBase {

    @Test
    public void contentPageShowsItsBlocksAndPlaysItsVideo() {
        loginAs(1);
        // page_id selects the content blocks and page_name becomes the title; page 1 has three
        // blocks, and the third holds the video.
        PageDetailActivity page = open(PageDetailActivity.class, new Intent().putExtra("page_id", 1).putExtra("page_name", "关于我们"));
        assertEquals("关于我们", page.titleText.getText().toString());
        assertEquals(3, page.details.size());
        String shown = texts(page.detailListView);
        assertTrue(shown, shown.contains("我们为工友提供靠谱的岗位信息。"));
        // The third row is built straight from the adapter and its video area is clicked; the
        // started player's path only has to end with the stored relative path, whatever prefix the
        // page adds.
        page.detailListView.getAdapter().getView(2, null, page.detailListView).findViewById(R.id.rl_video).performClick();
        Intent video = nextStarted(page);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_path"), video.getStringExtra("video_path").endsWith("page/about.mp4"));

        PageDetailActivity rule = open(PageDetailActivity.class, new Intent().putExtra("page_id", 2).putExtra("page_name", "社区规范"));
        assertTrue(texts(rule.detailListView).contains("发帖请遵守社区规范。"));
        backend.table("page_details").removeIf(r -> r.get("page_id").getAsInt() == 2);
        // After page 2's detail rows are removed from the backend, a pull-down reloads the screen,
        // and its details count changes to the value asserted.
        pull(rule.refreshLayout, false);
        assertEquals(2, rule.details.size());
    }

    @Test
    public void photosPageByPageAndDownloadWhenAsked() {
        bindDownloadService();
        NodeFile first = new NodeFile();
        first.file_url = "forum/a.png";
        NodeFile second = new NodeFile();
        second.file_url = "forum/b.png";
        AppSettings.init(RuntimeEnvironment.getApplication());
        // AppSettings is initialised with the application before the images are stored in it; the
        // screen takes its photos from there, and the intent's position only picks the starting
        // page.
        AppSettings.getInstance().setNodeImages(Arrays.asList(first, second));
        PhotoShowActivity photos = open(PhotoShowActivity.class, new Intent().putExtra("position", 1));
        // The title is the one-based page over the count: position 1 of 2 shows 2/2, and moving to
        // page 0 shows 1/2.
        assertEquals("2/2", photos.titleView.getText().toString());
        photos.viewPager.setCurrentItem(0);
        assertEquals("1/2", photos.titleView.getText().toString());
        // Without is_download the download button stays hidden; the second screen sets it, then
        // clicks it, and waits with settleUntil until the failure toast appears.
        assertEquals(View.GONE, photos.downloadButton.getVisibility());

        PhotoShowActivity download = open(PhotoShowActivity.class, new Intent().putExtra("is_download", true));
        assertEquals(View.VISIBLE, download.downloadButton.getVisibility());
        download.downloadButton.performClick();
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());
    }

    @Test
    public void paymentResultRefreshesTheUserAndCoupons() {
        loginAs(1);
        // The nickname is changed in the backend after login, so seeing it in the application's
        // user shows the success screen fetched the user again; couponNum is refreshed as well.
        user(1).addProperty("nickname", "张明明");
        CheckoutSuccActivity done = open(CheckoutSuccActivity.class, null);
        assertEquals("张明明", YMApplication.getInstance().getUserInfo().getNickname());
        assertEquals(2, YMApplication.getInstance().couponNum);
        done.findViewById(R.id.btn_submit).performClick();
        assertTrue(done.isFinishing());
        // With is_recharge the result text reads 充值成功 instead of the default.
        CheckoutSuccActivity recharge = open(CheckoutSuccActivity.class, new Intent().putExtra("is_recharge", true));
        assertEquals("充值成功", recharge.resultText.getText().toString());
    }

    @Test
    public void userSearchFindsUsersByNickname() {
        loginAs(1);
        UserSearchActivity search = open(UserSearchActivity.class, null);
        search.searchButton.performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        search.searchInput.setText("李");
        search.searchButton.performClick();
        settle();
        assertEquals("李娜\n", texts(search.resultList));
        search.resultList.performItemClick(null, 0, 0);
        Intent next = nextStarted(search);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The result row opens that user's profile, here uid 2 for 李娜.
        assertEquals(2, next.getIntExtra("p_uid", 0));
        search.searchInput.setText("欧阳");
        search.searchButton.performClick();
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // A search with no match toasts 没有更多数据了 and empties the earlier results, so 李娜 is gone
        // from the list.
        assertEquals(0, search.users.size());
        assertFalse(texts(search.resultList).contains("李娜"));
    }

    @Test
    public void textEditorsReturnOrSubmitTheirText() {
        loginAs(1);
        // The extras configure the editor: idvalue 7 ends up in the column named by iname
        // (node_id), the text in the column named by cname (fb_content), and the request goes to
        // url.
        CmEditTextActivity submit = open(CmEditTextActivity.class, new Intent().putExtra("iname", "node_id").putExtra("idvalue", 7)
                .putExtra("cname", "fb_content").putExtra("url", "https://www.app.example/API/index.php?r=setting/feedback")
                .putExtra("ptitle", "意见").putExtra("hint", "写点什么").putExtra("dcvalue", ""));
        assertEquals("意见", submit.titleText.getText().toString());
        submit.sendButton.performClick();
        // An empty text is refused with a toast; after a successful post, the text is also
        // returned under content.
        assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
        submit.contentEdit.setText("工资按时发");
        submit.sendButton.performClick();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("工资按时发", shadowOf(submit).getResultIntent().getStringExtra("content"));
        assertEquals("7", row("feedbacks", "fb_content", "工资按时发").get("node_id").getAsString());

        // This editor needs no extras and sends nothing: it only checks for empty text and returns
        // it with RESULT_OK.
        EditTextActivity edit = open(EditTextActivity.class, null);
        edit.btnSend.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        edit.editText.setText("夜班");
        edit.btnSend.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("夜班", shadowOf(edit).getResultIntent().getStringExtra("content"));
    }

    /** Taps day cells of the month `months` away from today's: cell index 0 is the Sunday before the 1st. */
    private static void tapDays(CalendarActivity calendar, int months, int... cells) {
        ViewPager pager = calendar.monthCalendar;
        // The jump is made without smooth scrolling, and the looper is idled so the target page
        // exists before its cells are looked up.
        pager.setCurrentItem(pager.getCurrentItem() + months, false);
        settleLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also keeps neighbouring pages as children, so the current page is found by
            // its tag, which must equal its position.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                // A page's children are its day cells in grid order.
                for (int cell : cells) ((ViewGroup) pager.getChildAt(i)).getChildAt(cell).performClick();
            }
        }
    }

    private static void settleLooper() {
        // Runs the tasks queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void calendarChecksThePickedDatesBeforeReturningThem() {
        CalendarActivity board = open(CalendarActivity.class, new Intent().putExtra("from_type", CalendarActivity.TYPE_BOARD));
        board.sureButton.performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        // Cell 10 of last month's grid is always earlier than today, so the board type refuses it.
        tapDays(board, -1, 10);
        board.sureButton.performClick();
        assertEquals("寄养日期不能早于今天", ShadowToast.getTextOfLatestToast());
        // Offsets add to the page the pager is on: after the -1 above, 0 stays on last month, and
        // tapping cell 10 again takes that day out (otherwise four dates would come back); +2 then
        // lands on next month.
        tapDays(board, 0, 10);
        tapDays(board, 2, 15, 17);
        board.sureButton.performClick();
        assertEquals("请选择连续日期", ShadowToast.getTextOfLatestToast());
        // Adding cell 16 fills the gap between 15 and 17, so three consecutive dates are accepted
        // and stored in AppState in order.
        tapDays(board, 0, 16);
        board.sureButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        assertEquals(3, AppState.selectedDates.size());
        assertEquals(((LocalDate) AppState.selectedDates.get(0)).plusDays(2), AppState.selectedDates.get(2));

        // Opened without from_type, the calendar refuses the same past day with a different
        // message.
        CalendarActivity reserve = open(CalendarActivity.class, null);
        tapDays(reserve, -1, 10);
        reserve.sureButton.performClick();
        assertEquals("预约日期不能早于今天", ShadowToast.getTextOfLatestToast());
    }

    /** A picture of the matrix (black where set) in the screen's cache. */
    private static File png(Activity activity, String name, BitMatrix matrix) throws Exception {
        // Pixels for set bits become 0 (black) and the rest 0xFFFFFF (white), as RGB without
        // alpha.
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        }
        // The file goes into the activity's cache directory and is returned so its path can be
        // sent as a picked picture.
        File file = new File(activity.getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void qrScanAsksForItsPermissionsAndSaysWhenAPictureHoldsNoCode() throws Exception {
        QrScanActivity scan = open(QrScanActivity.class, null);
        View gallery = scan.findViewById(R.id.rl_gallery);
        gallery.performClick();
        // Each denial is delivered by calling onRequestPermissionsResult directly with the request
        // code and permission used here; once the camera permission is granted, the next click
        // moves on to the storage check.
        scan.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予摄像机权限", ShadowToast.getTextOfLatestToast());
        shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        gallery.performClick();
        scan.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.performClick();
        // With both permissions granted, the click starts the picture picker.
        Intent pick = nextStarted(scan);
        assertNotNull(pick);

        // BitMatrix(300) is a 300 by 300 matrix with no bits set, so the picture is all white and
        // holds no code.
        File blank = png(scan, "blank.png", new BitMatrix(300));
        // The picker's answer is a result list of paths; decoding the blank picture toasts 扫码失败
        // and the scan screen stays open.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(blank.getPath()))));
        assertEquals("扫码失败", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void webPageLoadsItsAddressAndTakesItsTitleFromThePage() {
        // web_url is loaded as given with JavaScript enabled, and web_title is the title until the
        // page changes it.
        WebCommonActivity web = open(WebCommonActivity.class, new Intent().putExtra("web_title", "服务").putExtra("web_url", "https://www.app-host.example/u.php/Index/index"));
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("https://www.app-host.example/u.php/Index/index", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("服务", web.titleView.getText().toString());
        ((JsBridge) shadowOf(view).getJavascriptInterface("evtavia")).callAndroid("活动详情");
        // The interface registered as evtavia is called as the page's script would call it, and
        // the new title is checked after the main looper is idled.
        settleLooper();
        assertEquals("活动详情", web.titleView.getText().toString());
    }

    @Test
    public void leftoverScreensOpenWithoutTheirServices() {
        FontTestActivity font = open(FontTestActivity.class, null);
        assertNotNull(font.findViewById(R.id.iv_test));

        Activity host = open(EditTextActivity.class, null);
        // The dialog is shown over an arbitrary activity with null as its second argument; 北京 and
        // 深圳 only toast and keep it open, while 上海 closes it.
        CityFilterDialog cities = new CityFilterDialog(host, null);
        cities.show();
        cities.beijingText.performClick();
        assertEquals("北京站即将开通", ShadowToast.getTextOfLatestToast());
        cities.shenzhenText.performClick();
        assertEquals("深圳站即将开通", ShadowToast.getTextOfLatestToast());
        assertTrue(cities.isShowing());
        cities.shanghaiText.performClick();
        assertFalse(cities.isShowing());
    }
}
