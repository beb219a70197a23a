/*
 * Drives the referral screens under Robolectric as users 90, 91 and 92, whose backend rows differ.
 * User 90 already has rights, income and referrals, user 91 can be granted rights directly, and
 * user 92 is sent to an assistant instead. Each test opens a screen, taps its controls and checks
 * texts, started activities, toasts and the rows written to the users, spreaders and withdrawal
 * tables. Several checks, like the rights grant and the share list, depend on the backend answer
 * and so follow settle() or a pull.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.AssistantDialog;
import app.ui.dialog.KefuDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentImageActivity;
import com.evtavia.mobile.activity.spreader.SpreaderApplyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderImageActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIndexActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIntroActivity;
import com.evtavia.mobile.activity.spreader.SpreaderShareActivity;
import com.evtavia.mobile.activity.spreader.WithdrawActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The referral ("spreader") pages: the programme and its rights, the dashboard, share material, withdrawal. */
public class SpreaderTest extends SpreaderTaskTrainingTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void applyPageGrantsReferralRights() {
        // User 91 sees the direct button. Pressing it sets is_spreader in both the users row and
        // the logged-in user info, adds a spreaders row, starts the dashboard and finishes this
        // page.
        loginAs(91);
        SpreaderApplyActivity apply = open(SpreaderApplyActivity.class, null);
        assertEquals("https://www.app-host.example/u.php/Spreader/index/intro", shadowOf(apply.webView).getLastLoadedUrl());
        assertEquals("开通推广赚钱权限", apply.openButton.getText().toString());
        apply.openButton.performClick();
        settle();
        assertEquals("推广权限开通成功！推广后台 我的->推广赚钱 进入", toast());
        assertEquals(SpreaderIndexActivity.class.getName(), started(apply));
        assertEquals(1, user(91).get("is_spreader").getAsInt());
        assertEquals(1, YMApplication.getInstance().getUserInfo().getIs_spreader());
        // The grant appends to the spreaders table, so index 1 exists only once it has run.
        assertNotNull(backend.table("spreaders").get(1));
        assertTrue(apply.isFinishing());
    }

    @Test
    public void applyPageNeedingAuditSendsToTheAgent() {
        loginAs(92);
        SpreaderApplyActivity apply = open(SpreaderApplyActivity.class, null);
        // User 92's button reads as a consultation. Pressing it opens an AssistantDialog, and
        // is_spreader stays 0.
        assertEquals("咨询/开通推广赚钱权限", apply.openButton.getText().toString());
        apply.openButton.performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantDialog);
        assertEquals(0, user(92).get("is_spreader").getAsInt());
    }

    @Test
    public void introPageShowsTheRulesAndGrantsRights() {
        loginAs(91);
        SpreaderIntroActivity intro = open(SpreaderIntroActivity.class, null);
        // The expected income, the registration reward and the hiring share are shown on the intro
        // page, and tv_contact opens a KefuDialog.
        assertEquals("每月推广30人，预计收入500元以上", text(intro, R.id.tv_expect));
        assertEquals("1、推广一个徒弟注册立即赚2元【限前50个】", text(intro, R.id.tv_reg));
        assertTrue(text(intro, R.id.tv_regpre).contains("代招费总额的10%分成"));
        intro.findViewById(R.id.tv_contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KefuDialog);
        intro.findViewById(R.id.btn_open).performClick();
        settle();
        // The intro grant gives its own success text, which differs from the apply page's, then
        // starts the dashboard.
        assertEquals("推广权限开通成功！推广后台可从底部 我的->推广赚钱 进入", toast());
        assertEquals(SpreaderIndexActivity.class.getName(), started(intro));
        assertEquals(1, user(91).get("is_spreader").getAsInt());

        // Rights once only: a second request is refused with the stand-in's words.
        SpreaderIntroActivity again = open(SpreaderIntroActivity.class, null);
        again.findViewById(R.id.btn_open).performClick();
        settle();
        assertEquals("您已开通推广权限", toast());
    }

    @Test
    public void dashboardShowsIncomeReferralsAndRules() {
        loginAs(90);
        SpreaderIndexActivity index = open(SpreaderIndexActivity.class, null);
        // User 90 has a balance of 34.00, of which 32.00 can be withdrawn. The dashboard shows 2
        // referrals, 1 job and 1 lesson, shows the partner block and hides the vlog block.
        assertEquals("34.00", index.balanceView.getText().toString());
        assertEquals("【其中 32.00 元可提现】", index.withdrawIncomeView.getText().toString());
        assertEquals("2", index.recNumView.getText().toString());
        assertEquals("1", index.jobNumView.getText().toString());
        assertEquals("1", index.lessonNumView.getText().toString());
        assertEquals("推广一个用户注册得2元\n用户入职后得代招费10%分成", index.regView.getText().toString());
        assertEquals(View.VISIBLE, index.partnerLayout.getVisibility());
        assertEquals(View.GONE, index.vlogLayout.getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.ll_consult).getVisibility());
        assertTrue(index.billLogLink.getPaint().isAntiAlias());

        // A new referral counts at the next pull.
        JsonObject ref = new JsonObject();
        ref.addProperty("uid", 3);
        ref.addProperty("spreader_uid", 90);
        ref.addProperty("is_hired", 1);
        backend.table("spreader_refs").add(ref);
        pull(index.scrollWrap, false);
        // After the pull, the added referral with is_hired 1 raises the referral count from 2 to 3
        // and the lesson count from 1 to 2.
        assertEquals("3", index.recNumView.getText().toString());
        assertEquals("2", index.lessonNumView.getText().toString());
    }

    @Test
    public void agentWithoutRightsSeesNoConsultBlockAndIsTold() {
        loginAs(92);
        SpreaderIndexActivity index = open(SpreaderIndexActivity.class, null);
        // Without rights, the consult block is hidden, the agent description is shown, a toast
        // says rights are missing and the balance stays empty.
        assertEquals(View.GONE, index.findViewById(R.id.ll_consult).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_agent_des).getVisibility());
        assertEquals("您还未开通推广权限", toast());
        assertEquals("", index.balanceView.getText().toString());
    }

    @Test
    public void dashboardLeadsToWithdrawalShareMaterialPosterAgentAndLogs() {
        loginAs(90);
        SpreaderIndexActivity index = open(SpreaderIndexActivity.class, null);
        index.withdrawButton.performClick();
        assertEquals(WithdrawActivity.class.getName(), started(index));
        index.findViewById(R.id.btn_img_show).performClick();
        assertEquals(SpreaderShareActivity.class.getName(), started(index));
        index.findViewById(R.id.btn_share).performClick();
        Intent poster = nextStarted(index);
        assertEquals(AgentImageActivity.class.getName(), poster.getComponent().getClassName());
        // The share button starts the poster screen with from=1.
        assertEquals(1, poster.getIntExtra("from", 0));
        index.contactView.performClick();
        settle();
        // The assistant QR path is known only once the contact request is answered, so settle()
        // runs before the dialog is read.
        assertEquals("qr/assist1.png", ((AssistantDialog) ShadowDialog.getLatestDialog()).qrUrl);

        String token = YMApplication.getInstance().getToken();
        // links and pages are paired by index. Each link opens a web page at the Spreader path
        // plus the token and uid 90; for example, btn_log_bill gives
        // .../Spreader/bill/index/type/0/token/<token>/uid/90.
        int[] links = {R.id.btn_log_withdraw, R.id.btn_log_balance, R.id.btn_log_bill, R.id.rl_rec_num, R.id.rl_lesson,
            R.id.rl_job, R.id.tv_partner_link, R.id.btn_offline, R.id.tv_vlog_link};
        String[] pages = {"bill/withdraw", "bill/index/type/1", "bill/index/type/0", "result/user", "result/enrollJob",
            "result/userSecond", "ditui/index", "ditui/intro", "vlog/index"};
        for (int i = 0; i < links.length; i++) {
            index.findViewById(links[i]).performClick();
            assertEquals("https://www.jobplatform.example/u.php/Spreader/" + pages[i] + "/token/" + token + "/uid/90",
                    nextStarted(index).getStringExtra("web_url"));
        }
    }

    @Test
    public void shareListPreviewsAndSharesItsItems() {
        loginAs(90);
        SpreaderShareActivity share = open(SpreaderShareActivity.class, null);
        String shown = texts(share.listView);
        assertTrue(shown, shown.contains("快聘通找工作\n正规厂直招，入职有补贴") && shown.contains("兼职日结\n周末兼职，当天结算"));
        // The second row's link button opens a preview whose address carries id 2. Its share
        // button ends at the no-WeChat toast.
        View second = row(share.listView, 1);
        second.findViewById(R.id.btn_link).performClick();
        Intent web = nextStarted(share);
        assertEquals("链接预览", web.getStringExtra("web_title"));
        assertTrue(web.getStringExtra("web_url").startsWith("https://www.app-host.example/u.php/Spreader/share/index/id/2/token/"));
        second.findViewById(R.id.btn_share).performClick();
        assertEquals("您还没有安装微信", shareToFriends());

        // With the share table emptied, a pull answers no more data and shareList keeps its two
        // items.
        backend.table("spreader_shares").clear();
        pull(share.refreshLayout, false);
        assertEquals("没有更多数据了", toast());
        assertEquals(2, share.shareList.size());
    }

    @Test
    public void referralImageShowsMyLinksQrAndSavesIt() throws Exception {
        loginAs(90);
        SpreaderImageActivity image = open(SpreaderImageActivity.class, null);
        // The QR bitmap's pixels are decoded with ZXing, so the check is on the encoded link
        // itself: the registration address carrying suid 90.
        Bitmap qr = ((BitmapDrawable) image.qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("https://www.app-host.example/u.php/Spreader/reg/index/suid/90", link);
        image.findViewById(R.id.btn_download).performClick();
        assertEquals("保存成功", toast());
    }

    @Test
    public void referralWithdrawalTakesTheOpenIncome() {
        loginAs(90);
        WithdrawActivity withdraw = open(WithdrawActivity.class, null);
        // The withdrawable 32.00 is shown and the account starts empty. Withdrawing records one
        // withdrawal of 32.00 over bills 1 and 2, joined as "1,2", and finishes the screen.
        assertEquals("32.00", withdraw.coinText.getText().toString());
        assertEquals("", withdraw.accountInput.getText().toString());
        withdrawWith(withdraw, "zhouting@example.com", "周婷");
        assertTrue(withdraw.isFinishing());
        JsonObject made = backend.table("spreader_withdrawals").get(0);
        assertEquals("32.00", made.get("money").getAsString());
        assertEquals("1,2", made.get("bill_ids").getAsString());

        // The account is remembered; the kefu link opens its dialog.
        WithdrawActivity again = open(WithdrawActivity.class, null);
        // Reopening shows the saved account and 0.00, since both bills were taken by the first
        // withdrawal.
        assertEquals("zhouting@example.com", again.accountInput.getText().toString());
        assertEquals("0.00", again.coinText.getText().toString());
        again.kefuText.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KefuDialog);
    }
}
