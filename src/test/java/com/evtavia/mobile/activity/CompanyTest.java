/*
 * Exercises the company tab and the company screens against the backend's companies,
 * company_follows, company_scores, company_corrections, likes and posts tables. Tests log a seeded
 * user in, then open a screen or switch MainActivity to its company tab. They act through clicks,
 * pulls and dialogs and call settle() before reading the screen's public fields, toasts, started
 * intents and table rows. The chosen city is kept in AppSettings, so tests that switch city check
 * it there too. Screens started for a result are answered through Robolectric's ShadowActivity
 * with a result intent.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.common.AppSettings;
import app.ui.dialog.AssistantDialog;
import app.ui.main.CompanyFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.activity.company.CompanyAlbumActivity;
import com.evtavia.mobile.activity.company.CompanyAreaListActivity;
import com.evtavia.mobile.activity.company.CompanyDetailActivity;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.company.CompanyIndexActivity;
import com.evtavia.mobile.activity.company.CompanyPostActivity;
import com.evtavia.mobile.activity.company.CompanyScoreActivity;
import com.evtavia.mobile.activity.company.CompanySearchActivity;
import com.evtavia.mobile.activity.company.RankCompanyDetailActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.job.JobDetailActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 企业 tab and the company screens: lists, rank boards, a company's page, ratings, reviews. */
public class CompanyTest extends AppTest {

    /** Adds companies to a city so that its list has more than one page. */
    private void addCompanies(int n) {
        // Each copy is a deep copy of company 1, so it keeps that company's city and other fields
        // and only cid, name and score change; with n = 8 the copies get cids 100 to 107 and
        // scores 70 down to 63.
        for (int i = 0; i < n; i++) {
            JsonObject c = backend.table("companies").stream().filter(r -> r.get("cid").getAsInt() == 1).findFirst().get().deepCopy();
            c.addProperty("cid", 100 + i);
            c.addProperty("name", "工厂" + i);
            c.addProperty("score", 70 - i);
            backend.table("companies").add(c);
        }
    }

    private CompanyFragment companyTab(MainActivity main) {
        ((View) main.tabViews[MainActivity.TAB_COMPANY].getParent()).performClick();
        settle();
        return (CompanyFragment) main.pages[MainActivity.TAB_COMPANY];
    }

    @Test
    public void companyTabPagesTheCityCompaniesByScoreAndShowsItsRankBoards() {
        loginAs(1);
        // With the 8 added companies, city 0512 has eleven: the first page holds 10, a pull up
        // adds the 11th, 工厂7 with the lowest score 63, and a second pull up gets the no-more-data
        // toast.
        addCompanies(8);
        MainActivity main = open(MainActivity.class, null);
        CompanyFragment tab = companyTab(main);
        String shown = texts(tab.getView());
        assertTrue(shown, shown.contains("苏州精密电子") && shown.contains("昆山华达电脑") && shown.contains("电子厂榜") && shown.contains("口碑榜"));
        // A company of another city is absent, and the request carries city_code 0512.
        assertFalse(shown.contains("上海华晶光电"));
        assertEquals(10, tab.companies.size());
        assertEquals("0512", backend.lastParams.get("city_code"));

        pull(tab.refreshLayout, true);
        settle();
        assertEquals(11, tab.companies.size());
        assertEquals("工厂7", tab.companies.get(10).getName());
        pull(tab.refreshLayout, true);
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // A pull down reloads page one, back to 10 rows, along with the 2 rank boards.
        pull(tab.refreshLayout, false);
        settle();
        assertEquals(10, tab.companies.size());
        assertEquals(2, tab.ranks.size());

        // List row 1 opens company 2, and rank grid row 1 opens board 2 with its name as an extra.
        clickRow(tab.listView, 1);
        Intent detail = nextStarted(main);
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("company_id", 0));
        clickRow(tab.rankGrid, 1);
        Intent rank = nextStarted(main);
        assertEquals(2, rank.getIntExtra("rank_id", 0));
        assertEquals("口碑榜", rank.getStringExtra("rank_name"));
    }

    @Test
    public void switchingCityReloadsThatCityAndKeepsItForSearch() {
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        CompanyFragment tab = companyTab(main);
        tab.cityNameView.performClick();
        // The city chooser is started for a result from MainActivity, so the test hands back the
        // chosen city through receiveResult; the tab then shows it, reloads that city's one
        // company and stores the code in AppSettings.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_code", "310100").putExtra("city_name", "上海"));
        settle();
        assertEquals("上海", tab.cityNameView.getText().toString());
        assertEquals(1, tab.companies.size());
        assertEquals("上海华晶光电", tab.companies.get(0).getName());
        assertEquals("310100", AppSettings.getInstance().getCityCode());

        // The search entry passes the current city code on to the search screen.
        tab.getView().findViewById(R.id.rl_search).performClick();
        assertEquals("310100", nextStarted(main).getStringExtra("city_code"));

        // A city with no companies shows the empty page.
        tab.setCity("0755", "深圳");
        settle();
        assertTrue(texts(tab.getView()).contains("暂无相关公司"));
    }

    @Test
    public void searchFindsCompaniesOfTheCityByKeyword() {
        CompanySearchActivity search = open(CompanySearchActivity.class, new Intent().putExtra("city_code", "0512"));
        // The unchanged served count shows that an empty keyword sends no request.
        int served = backend.served.get();
        search.searchButton.performClick();
        settle();
        assertEquals(served, backend.served.get());

        search.searchInput.setText("电子");
        search.searchButton.performClick();
        settle();
        // The keyword matches one company of the city, whose row opens company 1; a keyword with
        // no match shows the empty hint and hides the result list.
        assertEquals(1, search.companies.size());
        assertEquals("苏州精密电子", search.companies.get(0).getName());
        clickRow(search.resultList, 0);
        assertEquals(1, nextStarted(search).getIntExtra("company_id", 0));

        search.searchInput.setText("食品");
        search.searchButton.performClick();
        settle();
        assertTrue(texts(search.emptyView).contains("暂时还未录入含此关键词的公司"));
        assertEquals(View.GONE, search.resultList.getVisibility());
    }

    @Test
    public void rankBoardListsItsCompaniesInPlaceOrder() {
        RankCompanyDetailActivity board = open(RankCompanyDetailActivity.class,
                new Intent().putExtra("rank_id", 2).putExtra("rank_name", "口碑榜"));
        // Without a description extra the description view is hidden; with one, as for board 9
        // below, it shows that text.
        assertEquals("口碑榜", board.titleView.getText().toString());
        assertEquals(View.GONE, board.descriptionView.getVisibility());
        String shown = texts(board.companyList);
        // The index checks confirm the place number comes before the first company and that
        // companies appear in place order, with each row's note and score label.
        assertTrue(shown, shown.indexOf("1\n") < shown.indexOf("昆山华达电脑") && shown.contains("口碑第一")
                && shown.indexOf("苏州精密电子") < shown.indexOf("苏州华彩纺织") && shown.contains("92分 优秀"));
        // A pull up gets this screen's all-loaded toast; row 2 opens company 4.
        pull(board.refreshView, true);
        settle();
        assertEquals("已加载完毕", ShadowToast.getTextOfLatestToast());
        clickRow(board.companyList, 2);
        assertEquals(4, nextStarted(board).getIntExtra("company_id", 0));

        RankCompanyDetailActivity other = open(RankCompanyDetailActivity.class,
                new Intent().putExtra("rank_id", 9).putExtra("rank_name", "新榜").putExtra("description", "说明"));
        assertEquals("说明", other.descriptionView.getText().toString());
        assertTrue(texts(other.emptyView).contains("暂无相关企业"));
    }

    @Test
    public void companyPageShowsTheCompanyWithItsRatingsPostsJobsAndNeighbours() {
        loginAs(1);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        assertEquals("苏州精密电子", page.nameText.getText().toString());
        // The subtitle joins city, size, industry and capital with vertical bars; the rating count
        // and the salary average come from the two seeded ratings.
        assertEquals("苏州 | 1000-5000人 | 电子 | 5000万", page.nameDesText.getText().toString());
        assertEquals("（共2人评分）", page.commentCountText.getText().toString());
        assertEquals("薪资福利 4.5", page.salaryText.getText().toString());
        // The beyond figure is the share of companies scoring under this company's 92, using
        // integer division: for example 2 of 5 rows gives 200 / 5 = 40%. The expected value is
        // recomputed from the table, so it follows whatever companies are seeded.
        long lower = backend.table("companies").stream().filter(c -> c.get("score").getAsInt() < 92).count();
        assertEquals(lower * 100 / backend.table("companies").size() + "%", page.beyondText.getText().toString());
        assertEquals("关注", page.followText.getText().toString());
        assertEquals(2, page.postList.size());
        assertEquals("宿舍干净", page.postList.get(0).getTitle());
        assertEquals("SMT操作工", page.jobList.get(0).getTitle());
        assertEquals(View.VISIBLE, page.jobLayout.getVisibility());
        assertEquals(2, page.recList.size());

        // Expanding the description hides its more link.
        page.descMoreText.performClick();
        assertEquals(View.GONE, page.descMoreText.getVisibility());
        clickRow(page.jobListView, 0);
        assertEquals(JobDetailActivity.class.getName(), started(page));
        // Post row 1 opens post 403, the data icon opens the score dialog, and a neighbour row
        // opens company 2 and finishes this page.
        clickRow(page.postListView, 1);
        assertEquals(403, nextStarted(page).getIntExtra("pid", 0));
        page.findViewById(R.id.iv_sc_data).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("大数据评分"));
        clickRow(page.recListView, 0);
        assertEquals(2, nextStarted(page).getIntExtra("company_id", 0));
        assertTrue(page.isFinishing());

        // A company that is not there leaves the page unbound with the stand-in's word.
        CompanyDetailActivity missing = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 99));
        assertEquals("企业不存在", ShadowToast.getTextOfLatestToast());
        assertNull(missing.company);
    }

    @Test
    public void followTogglesTheFollowRecordAndTheFollowListShowsIt() {
        loginAs(1);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        // Following appends a row at index 3 of company_follows, after the 3 seeded rows; the
        // follow list then has 3 companies with the new one first, and unfollowing removes the row
        // so the table is back to 3.
        page.findViewById(R.id.ll_follow).performClick();
        settle();
        assertEquals("取消关注", page.followText.getText().toString());
        assertEquals(1, backend.table("company_follows").get(3).get("company_id").getAsInt());

        CompanyFollowActivity follows = open(CompanyFollowActivity.class, null);
        assertEquals("苏州精密电子", follows.companies.get(0).getName());
        assertEquals("上海华晶光电", follows.companies.get(1).getName());
        assertEquals(3, follows.companies.size());
        clickRow(follows.listView, 1);
        assertEquals(3, nextStarted(follows).getIntExtra("company_id", 0));

        page.findViewById(R.id.ll_follow).performClick();
        settle();
        assertEquals("关注", page.followText.getText().toString());
        assertEquals(3, backend.table("company_follows").size());
    }

    @Test
    public void followListOfAnotherUserAndAnEmptyOne() {
        loginAs(1);
        // p_uid selects another user's list: user 2 follows one company and a pull up finds no
        // more, while user 3 follows none and sees the empty hint.
        CompanyFollowActivity other = open(CompanyFollowActivity.class, new Intent().putExtra("p_uid", 2));
        assertEquals(1, other.companies.size());
        assertEquals("苏州精密电子", other.companies.get(0).getName());
        pull(other.scrollWrap, true);
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        CompanyFollowActivity none = open(CompanyFollowActivity.class, new Intent().putExtra("p_uid", 3));
        assertTrue(texts(none.emptyView).contains("您没有关注企业"));
    }

    @Test
    public void correctionIsKeptAndAnEmptyOneIsRefused() {
        loginAs(2);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 2));
        // The more menu's item_wrap opens the correction input; an empty text is refused without a
        // row, and a filled one stores the content, company_id as the string 2 and uid 2.
        page.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        typeInDialog("");
        assertEquals("您没有填写内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.table("company_corrections").isEmpty());

        page.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        typeInDialog("地址已搬到前进路9号");
        settle();
        assertEquals("提交成功，感谢您的纠错", ShadowToast.getTextOfLatestToast());
        JsonObject row = backend.table("company_corrections").get(0);
        assertEquals("地址已搬到前进路9号", row.get("content").getAsString());
        assertEquals("2", row.get("company_id").getAsString());
        assertEquals(2, row.get("uid").getAsInt());
    }

    @Test
    public void reviewPublishedFromTheCompanyPageShowsInItsLists() {
        loginAs(2);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 2));
        // The create button starts the form with type 1 and company 2. Submitting with only
        // content is refused until a salary is set; salary, job name and work time are filled
        // straight into their views.
        page.postCreateButton.performClick();
        Intent publish = nextStarted(page);
        assertEquals(1, publish.getIntExtra("type", 0));
        assertEquals(2, publish.getIntExtra("company_id", 0));
        ForumPublishActivity form = open(ForumPublishActivity.class, publish);
        ((TextView) form.findViewById(R.id.et_content)).setText("夜班补贴高");
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择月收入", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.tv_salary)).setText("6000-7000");
        ((TextView) form.findViewById(R.id.tv_job_name)).setText("检验员");
        ((TextView) form.findViewById(R.id.tv_work_time)).setText("2023");
        form.findViewById(R.id.btn_publish).performClick();
        settle();
        assertTrue(form.isFinishing());

        // The new review comes first in both the company's review list and the review feed,
        // carrying the job name and the company's name.
        CompanyPostActivity reviews = open(CompanyPostActivity.class,
                new Intent().putExtra("company_id", 2).putExtra("company_name", "昆山华达电脑"));
        assertEquals(2, reviews.posts.size());
        assertEquals("夜班补贴高", reviews.posts.get(0).getContent());
        assertEquals("检验员", reviews.posts.get(0).getCompany_job());
        assertEquals("昆山华达电脑", reviews.posts.get(0).getCompany_info().getName());
        CompanyIndexActivity feed = open(CompanyIndexActivity.class, null);
        assertEquals("夜班补贴高", feed.posts.get(0).getContent());
    }

    @Test
    public void userWithoutProfileIsSentToRegInfoInsteadOfPublishingOrLiking() {
        loginAs(3);
        // User 3 has no profile; the seeded likes count is kept so the last check proves the like
        // click added no row.
        int seeded = backend.table("likes").size();
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        page.postCreateButton.performClick();
        assertEquals("请您先完善基本信息", ShadowToast.getTextOfLatestToast());
        Intent reg = nextStarted(page);
        assertEquals(RegInfoActivity.class.getName(), reg.getComponent().getClassName());
        // The params extra joins the company id and name with an underscore, as 1_ followed by the
        // name.
        assertEquals("1_苏州精密电子", reg.getStringExtra("params"));

        row(page.postListView, 0).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(RegInfoActivity.class.getName(), started(page));
        assertEquals(seeded, backend.table("likes").size());
    }

    @Test
    public void likeOnAReviewRowTogglesTheLikeAndItsCount() {
        loginAs(1);
        int seeded = backend.table("likes").size();
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        // Liking row 1 sets is_like to 1, shows a count of 1 and appends a likes row for post 403
        // at the seeded-size index; unliking it from the review list sets the count back to 0 and
        // restores the table size.
        row(page.postListView, 1).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(1, page.postList.get(1).getIs_like());
        assertEquals("1", ((TextView) row(page.postListView, 1).findViewById(R.id.tv_like_num)).getText().toString());
        assertEquals(403, backend.table("likes").get(seeded).get("pid").getAsInt());

        CompanyPostActivity reviews = open(CompanyPostActivity.class, new Intent().putExtra("company_id", 1).putExtra("company_name", "苏州精密电子"));
        assertEquals(1, reviews.posts.get(1).getIs_like());
        row(reviews.postListView, 1).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(0, reviews.posts.get(1).getLike_num());
        assertEquals(seeded, backend.table("likes").size());
    }

    @Test
    public void shareEndsAtTheAbsentWeChatAndConsultOpensTheAgentDialog() {
        loginAs(1);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        // The share dialog's item 0 ends in the not-installed toast; the two share icons start no
        // activity, and the share link is built from company 1.
        page.findViewById(R.id.ll_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.iv_share_pyq).performClick();
        page.findViewById(R.id.iv_share_weixin).performClick();
        assertEquals("https://www.app.example/company/1", page.shareInfo.getLink());
        assertNull(started(page));

        // The consult button shows the assistant dialog with qrUrl qr/assist1.png.
        page.findViewById(R.id.btn_consult).performClick();
        settle();
        AssistantDialog agent = (AssistantDialog) ShadowDialog.getLatestDialog();
        assertTrue(agent.isShowing());
        assertEquals("qr/assist1.png", agent.qrUrl);
    }

    @Test
    public void ratingShowsMyEarlierScoresReplacesThemAndAddsAFirstOne() {
        loginAs(2);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        // The rate button passes the company name; user 2's earlier scores, 4 and 3 points, are
        // shown when the form opens.
        page.commentButton.performClick();
        Intent intent = nextStarted(page);
        assertEquals("苏州精密电子", intent.getStringExtra("name"));
        CompanyScoreActivity score = open(CompanyScoreActivity.class, intent);
        assertEquals("4分", score.salaryText.getText().toString());
        assertEquals("3分", score.strengthText.getText().toString());

        // Publishing straight away is refused, even though earlier scores are shown.
        score.publishButton.performClick();
        assertEquals("请评分", ShadowToast.getTextOfLatestToast());
        // rows and picks pair by index: salary gets 5, strength 2, develop 4 and live 1, and the
        // stored row has salary 5, work 2 and live 1, so the strength row is saved as sc_work.
        int[] rows = {R.id.rl_salary, R.id.rl_strength, R.id.rl_develop, R.id.rl_live};
        int[] picks = {R.id.five_wrap, R.id.two_wrap, R.id.four_wrap, R.id.one_wrap};
        for (int i = 0; i < rows.length; i++) {
            score.findViewById(rows[i]).performClick();
            ShadowDialog.getLatestDialog().findViewById(picks[i]).performClick();
        }
        score.publishButton.performClick();
        settle();
        assertEquals("评分完毕，感谢您的参与！", ShadowToast.getTextOfLatestToast());
        assertTrue(score.isFinishing());
        JsonObject mine = backend.table("company_scores").get(0);
        assertEquals("5", mine.get("sc_salary").getAsString());
        assertEquals("2", mine.get("sc_work").getAsString());
        assertEquals("1", mine.get("sc_live").getAsString());
        // The table stays at 3 rows, so user 2's earlier rating of company 1 was replaced rather
        // than added.
        assertEquals(3, backend.table("company_scores").size());

        // The page shows the new averages after a pull down.
        pull(page.scrollView, false);
        settle();
        // After the pull down the salary average is 5.0, still from 2 raters.
        assertEquals("薪资福利 5.0", page.salaryText.getText().toString());
        assertEquals("（共2人评分）", page.commentCountText.getText().toString());

        // A first rating of a company is added.
        CompanyScoreActivity first = open(CompanyScoreActivity.class, new Intent().putExtra("company_id", 4).putExtra("name", "苏州华彩纺织"));
        // A first rating of company 4 picks 3 for every row and appends a fourth row with uid 2
        // and company_id stored as the string 4.
        for (int id : rows) {
            first.findViewById(id).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.three_wrap).performClick();
        }
        first.publishButton.performClick();
        settle();
        List<JsonObject> ratings = backend.table("company_scores");
        assertEquals(4, ratings.size());
        assertEquals(2, ratings.get(3).get("uid").getAsInt());
        assertEquals("4", ratings.get(3).get("company_id").getAsString());
    }

    @Test
    public void reviewListPagesAndReloadsAfterPublishing() {
        loginAs(1);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        page.postMoreText.performClick();
        // The more link's intent opens the review list; a pull up keeps 2 posts.
        CompanyPostActivity reviews = open(CompanyPostActivity.class, nextStarted(page));
        assertTrue(texts(reviews.postListView).contains("宿舍干净"));
        assertEquals(2, reviews.posts.size());
        pull(reviews.refreshView, true);
        settle();
        assertEquals(2, reviews.posts.size());

        reviews.findViewById(R.id.btn_create).performClick();
        // A post with a later updated_time is added to the table before RESULT_CANCELED is handed
        // back; it appears first, so the list reloads even for a cancelled result.
        ShadowActivity.IntentForResult publish = shadowOf(reviews).getNextStartedActivityForResult();
        assertEquals(ForumPublishActivity.class.getName(), publish.intent.getComponent().getClassName());
        JsonObject post = backend.table("posts").stream().filter(r -> r.get("pid").getAsInt() == 402).findFirst().get().deepCopy();
        post.addProperty("pid", 450);
        post.addProperty("title", "新点评");
        post.addProperty("updated_time", 1800000000);
        backend.table("posts").add(post);
        shadowOf(reviews).receiveResult(publish.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("新点评", reviews.posts.get(0).getTitle());

        // Company 4 has no reviews and shows the empty hint.
        CompanyPostActivity none = open(CompanyPostActivity.class, new Intent().putExtra("company_id", 4).putExtra("company_name", "苏州华彩纺织"));
        assertTrue(texts(none.emptyView).contains("还没有精选点评贴"));
    }

    @Test
    public void albumAndAreaEntriesOfTheCompanyPageOpenThatCompanysLists() {
        loginAs(1);
        CompanyDetailActivity page = open(CompanyDetailActivity.class, new Intent().putExtra("company_id", 1));
        page.findViewById(R.id.rl_photo_top).performClick();
        Intent albumIntent = nextStarted(page);
        CompanyAlbumActivity album = open(CompanyAlbumActivity.class, albumIntent);
        // The album shows 2 photos; tapping photo 1 opens the viewer at position 1 and leaves the
        // 2 images in AppSettings' node images.
        assertEquals(2, album.photos.size());
        assertTrue(texts(album.photoGrid).contains("员工宿舍"));
        row(album.photoGrid, 1).findViewById(R.id.iv_photo).performClick();
        Intent show = nextStarted(album);
        assertEquals(PhotoShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("position", 0));
        assertEquals(2, AppSettings.getInstance().getNodeImages().size());

        page.areaMoreText.performClick();
        CompanyAreaListActivity areas = open(CompanyAreaListActivity.class, nextStarted(page));
        String shown = texts(areas.listView);
        // The area list shows names and addresses, a pull down keeps 2 areas, and company 2 has
        // none, so it shows the empty hint.
        assertTrue(shown, shown.contains("一厂") && shown.contains("金鸡湖大道8号"));
        pull(areas.scrollWrap, false);
        settle();
        assertEquals(2, areas.areas.size());
        CompanyAreaListActivity none = open(CompanyAreaListActivity.class, new Intent().putExtra("company_id", 2));
        assertTrue(texts(none.emptyView).contains("暂无相关地址"));

        page.findViewById(R.id.rl_dianping_top).performClick();
        assertEquals(CompanyPostActivity.class.getName(), started(page));
        page.findViewById(R.id.ll_circle).performClick();
        // The circle entry sends circle_id 0 rather than leaving it out, since the -1 default
        // would show if the extra were absent.
        assertEquals(0, nextStarted(page).getIntExtra("circle_id", -1));
    }

    @Test
    public void companyIndexShowsReviewFeedRankBoardsAndSwitchesCity() {
        // The index page loads without a login: 3 feed posts, 2 rank boards and the count 3.
        CompanyIndexActivity index = open(CompanyIndexActivity.class, null);
        assertEquals(3, index.posts.size());
        assertEquals("宿舍干净", index.posts.get(0).getTitle());
        assertEquals(2, index.ranks.size());
        assertEquals("3", index.countText.getText().toString());
        clickRow(index.postListView, 2);
        assertEquals(ForumPostInfoActivity.class.getName(), started(index));

        // The city chooser uses CITY_CHOOSE_REQUEST; after choosing the new city the boards and
        // the count drop to 1, while the feed stays at 3.
        index.cityNameText.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(CompanyIndexActivity.CITY_CHOOSE_REQUEST, chooser.requestCode);
        shadowOf(index).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_code", "310100").putExtra("city_name", "上海"));
        settle();
        assertEquals("上海", index.cityNameText.getText().toString());
        assertEquals("310100", AppSettings.getInstance().getCityCode());
        assertEquals(3, index.posts.size());
        assertEquals(1, index.ranks.size());
        assertEquals("1", index.countText.getText().toString());

        // The search entry first asks for a city by result and then starts the search with that
        // code, 0512; the later pull down still shows 1 board and the count 1, so the search city
        // leaves the page's own city alone.
        index.findViewById(R.id.rl_search).performClick();
        chooser = shadowOf(index).getNextStartedActivityForResult();
        shadowOf(index).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_code", "0512").putExtra("city_name", "苏州"));
        Intent search = nextStarted(index);
        assertEquals(CompanySearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("0512", search.getStringExtra("city_code"));

        pull(index.refreshView, false);
        settle();
        assertEquals(1, index.ranks.size());
        assertEquals("1", index.countText.getText().toString());
        // Feed posts carry their author info after a reload.
        assertNotNull(index.posts.get(0).getAuthor_info());
    }
}
