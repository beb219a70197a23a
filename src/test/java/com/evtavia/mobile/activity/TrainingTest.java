/*
 * Covers the training tab fragment, the training index activity and the course detail activity.
 * Each test logs in as user 90, opens a screen, then clicks views and reads the joined text they
 * render. It checks the intents started, the toasts shown and the rows left in the backend tables.
 * Within a test, state carries forward: a consult row submitted earlier prefills the next form,
 * and a sign-up changes the course row that the second sign-up is checked against.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ConsultDialog;
import app.ui.main.TrainingFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.company.CompanyPostActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.activity.training.TrainingDetailActivity;
import com.evtavia.mobile.activity.training.TrainingIndexActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The 培训 tab, its twin page and a course's page with its consult form and sign-up. */
public class TrainingTest extends SpreaderTaskTrainingTestBase {

    @Test
    public void trainingTabListsCoursesByCategoryAndOpensOne() {
        loginAs(90);
        TrainingFragment tab = (TrainingFragment) tab(MainActivity.TAB_TRAINING);
        String shown = texts(tab.trainingList);
        // The rendered text is joined by newlines, so this single contains check also fixes the
        // order: the category heading first, then each course followed by its sign-up count line.
        assertTrue(shown, shown.contains("技能培训\n叉车证培训班\n已有36人报名\n电工上岗证\n已有12人报名\n办公软件速成"));
        // The second category row's name view must be hidden, not just empty.
        assertEquals(View.GONE, row(tab.trainingList, 1).findViewById(R.id.tv_name).getVisibility());
        // Clicks item 1 in the first category's inner list, which is the second course; the intent
        // checked next must carry tid 2.
        clickRow(row(tab.trainingList, 0).findViewById(R.id.list_view), 1);
        Intent detail = nextStarted(main);
        assertEquals(TrainingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("tid", 0));
        tab.getView().findViewById(R.id.iv_my).performClick();
        assertEquals(MyActivity.class.getName(), started(main));

        // Emptying the trainings table and pulling with false must leave the list empty, so the
        // empty view appears with its 暂无 text.
        backend.table("trainings").clear();
        pull(tab.refreshLayout, false);
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
        assertTrue(texts(tab.emptyView).contains("暂无"));
    }

    @Test
    public void trainingIndexPageListsTheSameCourses() {
        loginAs(90);
        TrainingIndexActivity index = open(TrainingIndexActivity.class, null);
        String shown = texts(index.findViewById(R.id.list_view));
        // The standalone index page reads the same courses; the third course's count line, 已有5人报名,
        // is checked here.
        assertTrue(shown, shown.contains("叉车证培训班") && shown.contains("办公软件速成\n已有5人报名"));
    }

    @Test
    public void coursePageShowsTheCourseAndTakesAConsultRequest() {
        loginAs(90);
        TrainingDetailActivity page = open(TrainingDetailActivity.class, new Intent().putExtra("tid", 1));
        String shown = texts(page.findViewById(R.id.scroll_wrap));
        // Price, sign-up count and recommendation appear in that order, and the schedule text
        // follows its heading.
        assertTrue(shown, shown.contains("￥1200\n36\n结业推荐仓储叉车岗位") && shown.contains("课程安排\n理论三天，实操七天，考试通过发证"));
        assertEquals("叉车证培训班", page.tvTitle.getText().toString());

        page.btnConsult.performClick();
        settle();
        ConsultDialog form = (ConsultDialog) ShadowDialog.getLatestDialog();
        assertEquals("就业班咨询/报名", form.schoolNameText.getText().toString());
        assertEquals("13800000090", form.phoneInput.getText().toString());
        // Validation checks the name before the phone, so a blank name gives the name prompt even
        // though the phone is filled.
        form.nameInput.setText("");
        form.consultButton.performClick();
        assertEquals("请填写您的称呼", toast());
        form.nameInput.setText("周女士");
        form.weixinInput.setText("zt_wx");
        // With the name now set, a blank phone is the next field to be refused.
        form.phoneInput.setText("");
        form.consultButton.performClick();
        assertEquals("请填写您的手机号", toast());
        form.phoneInput.setText("13911112222");
        form.consultButton.performClick();
        settle();
        assertEquals("提交成功", toast());
        JsonObject consult = backend.table("consults").get(0);
        // The stored consult has type "2", and its node_id equals the tid passed to the page, here
        // 1.
        assertEquals("2", consult.get("type").getAsString());
        assertEquals("1", consult.get("node_id").getAsString());
        assertEquals("zt_wx", consult.get("weixin").getAsString());

        // The next form is prefilled from this request.
        page.btnConsult.performClick();
        // settle lets the second dialog open before it is read as the latest dialog.
        settle();
        ConsultDialog next = (ConsultDialog) ShadowDialog.getLatestDialog();
        assertEquals("周女士", next.nameInput.getText().toString());
        assertEquals("13911112222", next.phoneInput.getText().toString());

        // No course has tid 9, so the page shows 培训不存在 and stays open without course data.
        TrainingDetailActivity missing = open(TrainingDetailActivity.class, new Intent().putExtra("tid", 9));
        assertEquals("培训不存在", toast());
        // With no course loaded, the reviews header starts nothing.
        missing.findViewById(R.id.rl_dianping_top).performClick();
        assertNull(started(missing));
    }

    @Test
    public void courseWithoutFormSendsToTheAgentAndSharesThroughWeChat() {
        loginAs(90);
        // Course 2 has no consult form, so the same button opens the assistant dialog instead.
        TrainingDetailActivity page = open(TrainingDetailActivity.class, new Intent().putExtra("tid", 2));
        page.btnConsult.performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantDialog);
        page.findViewById(R.id.ll_share).performClick();
        assertEquals("您还没有安装微信", shareToFriends());
    }

    @Test
    public void coursePostsOpenFromMorePublishAndReviewsAndSignUpIsOnce() {
        loginAs(90);
        TrainingDetailActivity page = open(TrainingDetailActivity.class, new Intent().putExtra("tid", 1));
        // All three entry points start the posts screen with the same two extras. nextStarted
        // takes each intent in turn, so each loop pass sees only its own click.
        for (int id : new int[]{R.id.tv_post_more, R.id.btn_post_create, R.id.rl_dianping_top}) {
            page.findViewById(id).performClick();
            Intent posts = nextStarted(page);
            assertEquals(CompanyPostActivity.class.getName(), posts.getComponent().getClassName());
            assertEquals(1, posts.getIntExtra("train_id", 0));
            assertEquals("叉车证培训班", posts.getStringExtra("train_name"));
        }

        page.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        settle();
        assertEquals("报名成功", toast());
        // A successful sign-up raises the course's apply_num from 36 to 37 and stores an apply row
        // for uid 90.
        assertEquals(37, backend.table("trainings").get(0).get("apply_num").getAsInt());
        assertEquals(90, backend.table("training_applies").get(0).get("uid").getAsInt());
        page.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        settle();
        // A second sign-up by the same user is refused, and the applies table keeps its single
        // row.
        assertEquals("您已报名此培训", toast());
        assertEquals(1, backend.table("training_applies").size());
    }
}
