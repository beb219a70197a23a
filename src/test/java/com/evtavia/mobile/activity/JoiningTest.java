/*
 * Robolectric tests of the joining (franchise project) screens against the backend fixture
 * inherited from AgentAreaTest: the list tab's weight paging and filters, search, detail, follow,
 * consult, complaint and share, the consulted and followed lists, and the category pager. Most
 * tests reach a screen through joiningTab or the my tab, tap views, settle, and compare the
 * rendered text with the table rows they expect. moreProjects grows the seed tables beforehand so
 * that paging has a second page. pick chooses dialog rows by their shown text rather than by
 * index.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;

import app.common.AppSettings;
import app.ui.CatePageFragment;
import app.ui.main.JoiningListFragment;
import app.ui.main.JoiningPagerFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.joining.JoiningConsultActivity;
import com.evtavia.mobile.activity.joining.JoiningDetailActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.activity.joining.JoiningSearchActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class JoiningTest extends AgentAreaTest {

    /**
     * Set by joiningTab; the nextStarted and shadowOf calls in these tests read it.
     */
    private MainActivity main;

    /**
     * Logs in first, since the tab's load runs as that user, then taps the tab view's parent and
     * settles so the fragment's list is loaded before it is returned.
     */
    private JoiningListFragment joiningTab(int uid) {
        loginAs(uid);
        main = open(MainActivity.class, null);
        ((View) main.tabViews[MainActivity.TAB_JOINING].getParent()).performClick();
        settle();
        return (JoiningListFragment) main.pages[MainActivity.TAB_JOINING];
    }

    /** Adds projects named after the prefix, weights below the seed's, each consulted by user 2 if asked. */
    private void moreProjects(String prefix, int count, boolean consulted) {
        // For count 10 the rows get jids 100..109 and weights 60..51, copied from joinings row 2.
        for (int i = 0; i < count; i++) {
            JsonObject row = backend.table("joinings").get(2).deepCopy();
            row.addProperty("jid", 100 + i);
            row.addProperty("name", prefix + i);
            row.addProperty("weight", 60 - i);
            backend.table("joinings").add(row);
            if (consulted) {
                JsonObject consult = backend.table("joining_consults").get(0).deepCopy();
                consult.addProperty("jid", 100 + i);
                consult.addProperty("update_time", 1600000000 + i);
                // Each consult goes in at index 0, so the last one added, with update_time
                // 1600000000 + count - 1, ends up first in the table.
                backend.table("joining_consults").add(0, consult);
            }
        }
    }

    private static void pick(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_selection);
        // Builds each adapter row's view to read its text and clicks every row whose text contains
        // the name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) list.performItemClick(null, i, 0);
        }
    }

    @Test
    public void projectsPageByWeightBothWays() {
        moreProjects("项目", 10, false);
        JoiningListFragment tab = joiningTab(1);
        // Three seeds plus ten extras make 13; the first page holds the three seeds and 项目0..项目6.
        assertEquals(10, tab.joinings.size());
        assertEquals("鲜果茶饮", tab.joinings.get(0).getName());
        // lastId is the weight of the page's tenth row, 项目6 with weight 60 - 6 = 54, which is the
        // cursor for the next page.
        assertEquals(54, tab.lastId);
        pull(tab.refreshView, true);
        // A true pull adds the remaining three rows, ending with 项目9 at weight 51.
        assertEquals(13, tab.joinings.size());
        assertEquals("项目9", tab.joinings.get(12).getName());
        pull(tab.refreshView, false);
        // A false pull reloads only the first page.
        assertEquals(10, tab.joinings.size());
    }

    @Test
    public void filtersByCityIndustryAndInvestmentWithAllAsMinusOne() {
        JoiningListFragment tab = joiningTab(1);
        tab.getView().findViewById(R.id.rl_select_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityChooseActivity.class.getName(), city.intent.getComponent().getClassName());
        // The result is sent straight to main with the request code the tab used, as if the
        // chooser had returned 上海 (310100).
        main.onActivityResult(city.requestCode, Activity.RESULT_OK, new Intent().putExtra("city_code", "310100").putExtra("city_name", "上海"));
        settle();
        String shown = texts(tab.listView);
        assertTrue(shown, shown.contains("鲜果茶饮") && shown.contains("家政服务区域代理") && !shown.contains("社区便利店"));

        tab.getView().findViewById(R.id.rl_select_type).performClick();
        pick("区域代理");
        settle();
        assertEquals(1, tab.joinings.size());
        assertEquals("家政服务区域代理", tab.joinings.get(0).getName());
        tab.getView().findViewById(R.id.rl_select_type).performClick();
        // 全部 is sent as joining_type "-1", bringing back both Shanghai projects.
        pick("全部");
        settle();
        assertEquals("-1", backend.lastParams.get("joining_type"));
        assertEquals(2, tab.joinings.size());

        tab.getView().findViewById(R.id.rl_select_invest).performClick();
        pick("5-20万");
        settle();
        assertEquals(1, tab.joinings.size());
        assertEquals("鲜果茶饮", tab.joinings.get(0).getName());
        tab.getView().findViewById(R.id.rl_select_invest).performClick();
        pick("20万以上");
        settle();
        // No project in the city falls in the 20万以上 range, so the empty state shows.
        assertTrue(texts(tab.getView().findViewById(R.id.pg_view)).contains("暂无"));
    }

    @Test
    public void searchFindsByKeywordPagesOnAndShowsNone() {
        moreProjects("便利店", 11, false);
        JoiningListFragment tab = joiningTab(1);
        tab.getView().findViewById(R.id.iv_search).performClick();
        JoiningSearchActivity search = open(JoiningSearchActivity.class, nextStarted(main));
        int served = backend.served.get();
        search.findViewById(R.id.tv_search).performClick();
        settle();
        // Searching with an empty keyword sends no request, so the served count does not move.
        assertEquals(served, backend.served.get());
        ((EditText) search.findViewById(R.id.et_search)).setText("便利店");
        search.findViewById(R.id.tv_search).performClick();
        settle();
        // The seeded 社区便利店 plus eleven extras make 12 matches, shown ten per page.
        assertEquals(10, search.joiningList.size());
        assertEquals("社区便利店", search.joiningList.get(0).getName());
        pull(search.findViewById(R.id.scroll_wrap), true);
        assertEquals(12, search.joiningList.size());
        // The second page ends with 便利店10, the extra with the lowest weight.
        assertEquals("便利店10", search.joiningList.get(11).getName());
        pull(search.findViewById(R.id.scroll_wrap), false);
        assertEquals(10, search.joiningList.size());

        ((EditText) search.findViewById(R.id.et_search)).setText("火锅");
        search.findViewById(R.id.tv_search).performClick();
        settle();
        assertTrue(texts(search.findViewById(R.id.pg_view)).contains("暂无相关项目"));
    }

    @Test
    public void projectDetailShowsItsFactsNodesAndShops() {
        JoiningListFragment tab = joiningTab(1);
        tab.listView.performItemClick(tab.listView.getChildAt(0), 0, 0);
        JoiningDetailActivity detail = open(JoiningDetailActivity.class, nextStarted(main));
        String shown = texts(detail.findViewById(R.id.scroll_wrap));
        assertTrue(shown, shown.contains("鲜果茶饮") && shown.contains("上海松江区") && shown.contains("￥8万") && shown.contains("120家")
                && shown.contains("培训支持") && shown.contains("单店日均出杯300+") && shown.contains("关注"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_shop).getVisibility());
        // The banner's first child holds the pages; tapping page 0 opens the photo viewer at
        // position 0.
        ViewGroup pages = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.wg_banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent photos = nextStarted(detail);
        assertEquals(PhotoShowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(0, photos.getIntExtra("position", -1));
        // The detail has put its three node images into AppSettings.
        assertEquals(3, AppSettings.getInstance().getNodeImages().size());

        JoiningDetailActivity noShops = open(JoiningDetailActivity.class, new Intent().putExtra("jid", 2));
        // Project 2 has no shops, so its shop block is gone.
        assertEquals(View.GONE, noShops.findViewById(R.id.rl_shop).getVisibility());
        assertTrue(texts(noShops.findViewById(R.id.scroll_wrap)).contains("总部统一装修"));
    }

    @Test
    public void followTogglesAndShowsInMyFollowList() {
        loginAs(1);
        JoiningDetailActivity detail = open(JoiningDetailActivity.class, new Intent().putExtra("jid", 2));
        detail.findViewById(R.id.ll_follow).performClick();
        settle();
        assertEquals("取消关注", detail.followText.getText().toString());
        // Exactly one follow row belongs to user 1 after the tap.
        assertEquals(1, backend.table("joining_follows").stream().filter(f -> f.get("uid").getAsInt() == 1).count());
        JoiningDetailActivity again = open(JoiningDetailActivity.class, new Intent().putExtra("jid", 2));
        assertEquals("取消关注", again.followText.getText().toString());
        JoiningFollowActivity mine = open(JoiningFollowActivity.class, null);
        assertTrue(texts(mine.findViewById(R.id.list_view)).contains("社区便利店"));

        again.findViewById(R.id.ll_follow).performClick();
        settle();
        assertEquals("关注", again.followText.getText().toString());
        JoiningFollowActivity none = open(JoiningFollowActivity.class, null);
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("您没有关注的项目"));

        // A follow tapped when the detail did not load follows the project all the same.
        String host = System.getProperty("app.api.host");
        // The API host points at an unreachable port only while the detail opens, so its load
        // fails; the host is restored before the follow tap.
        System.setProperty("app.api.host", "http://127.0.0.1:1");
        JoiningDetailActivity failed = open(JoiningDetailActivity.class, new Intent().putExtra("jid", 2));
        System.setProperty("app.api.host", host);
        failed.findViewById(R.id.ll_follow).performClick();
        settle();
        // The follow still lands, bringing user 1 back to a single row.
        assertEquals(1, backend.table("joining_follows").stream().filter(f -> f.get("uid").getAsInt() == 1).count());
    }

    @Test
    public void consultIsSentPrefilledNextTimeAndCounted() {
        loginAs(1);
        JoiningDetailActivity detail = open(JoiningDetailActivity.class, new Intent().putExtra("jid", 3));
        detail.findViewById(R.id.btn_consult).performClick();
        settle();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText name = form.findViewById(R.id.et_name), weixin = form.findViewById(R.id.et_weixin);
        // The name is prefilled from the logged-in user.
        assertEquals("张明", name.getText().toString());
        form.findViewById(R.id.btn_consult).performClick();
        // WeChat is checked before the name: the name is filled, yet the WeChat toast appears.
        assertEquals("请填写您的联系微信号", toast());
        name.setText("");
        weixin.setText("zm_wx");
        form.findViewById(R.id.btn_consult).performClick();
        assertEquals("请填写您的称呼", toast());
        name.setText("张先生");
        form.findViewById(R.id.btn_consult).performClick();
        settle();
        assertEquals("咨询申请提交成功", toast());
        // Project 3 (row 2) counts the sent consult, reaching 10.
        assertEquals(10, backend.table("joinings").get(2).get("consult_num").getAsInt());

        detail.findViewById(R.id.btn_consult).performClick();
        settle();
        form = ShadowDialog.getLatestDialog();
        // The form reopens with the values last sent, not the account name.
        assertEquals("张先生", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        assertEquals("zm_wx", ((EditText) form.findViewById(R.id.et_weixin)).getText().toString());
    }

    @Test
    public void complaintIsKeptAndShareEndsWithoutWeixin() {
        loginAs(1);
        JoiningDetailActivity detail = open(JoiningDetailActivity.class, new Intent().putExtra("jid", 1));
        detail.findViewById(R.id.iv_more).performClick();
        // item_wrap in the more dialog files the complaint, stored with jid 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        settle();
        assertEquals("投诉已提交，我们会尽快核实", toast());
        assertEquals("1", backend.table("joining_applies").get(0).get("jid").getAsString());

        detail.findViewById(R.id.ll_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("您还没有安装微信", toast());
    }

    @Test
    public void consultedProjectsLatestFirstPageByUpdateTime() {
        moreProjects("加盟", 10, true);
        loginAs(2);
        MainActivity home = open(MainActivity.class, null);
        ((View) home.tabViews[MainActivity.TAB_MY].getParent()).performClick();
        settle();
        home.pages[MainActivity.TAB_MY].getView().findViewById(R.id.rl_consult).performClick();
        JoiningConsultActivity consults = open(JoiningConsultActivity.class, nextStarted(home));
        ListView list = consults.findViewById(R.id.list_view);
        // Two seeded consults plus ten extras make 12, listed latest first ten at a time, so the
        // seeds lead.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains("鲜果茶饮"));
        assertTrue(texts(list.getChildAt(1)).contains("社区便利店"));
        pull(consults.findViewById(R.id.scroll_wrap), true);
        assertEquals(12, list.getAdapter().getCount());
        // The last row is 加盟0, whose update_time 1600000000 is the lowest.
        assertTrue(texts(list.getChildAt(11)).contains("加盟0"));

        loginAs(3);
        JoiningConsultActivity none = open(JoiningConsultActivity.class, null);
        assertTrue(texts(none.findViewById(R.id.pg_view)).contains("您没有咨询的生意项目"));
    }

    @Test
    public void followListOfMineFromMyTabAndOfAnotherUser() {
        loginAs(2);
        MainActivity home = open(MainActivity.class, null);
        ((View) home.tabViews[MainActivity.TAB_MY].getParent()).performClick();
        settle();
        home.pages[MainActivity.TAB_MY].getView().findViewById(R.id.rl_joining_follow).performClick();
        JoiningFollowActivity mine = open(JoiningFollowActivity.class, nextStarted(home));
        ListView list = mine.findViewById(R.id.list_view);
        // User 2 follows two projects, 家政服务区域代理 first.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains("家政服务区域代理"));

        loginAs(1);
        JoiningFollowActivity theirs = open(JoiningFollowActivity.class, new Intent().putExtra("p_uid", 2));
        assertTrue(texts(theirs.findViewById(R.id.list_view)).contains("鲜果茶饮"));
        // With p_uid set, the list is asked for user 2's follows.
        assertEquals("2", backend.lastParams.get("p_uid"));
    }

    @Test
    public void categoryPagerShowsEachCategorysPostsAndOpensThem() {
        // No screen hosts this fragment; it runs here in a plain activity.
        loginAs(1);
        // A bare FragmentActivity hosts the pager, and commitNow attaches it at once so its views
        // exist for the checks below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JoiningPagerFragment pager = new JoiningPagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        settle();
        String hot = texts(pager.pages.get(0).getView());
        assertTrue(hot, hot.contains("小本创业先从社区店做起") && hot.contains("进厂前要问清楚的五件事"));

        // Cell 1 switches to the factory category, whose page leaves out the startup post.
        pager.categoryGrid.performItemClick(null, 1, 0);
        settle();
        CatePageFragment factory = pager.pages.get(1);
        String shown = texts(factory.getView());
        assertTrue(shown, shown.contains("进厂前要问清楚的五件事") && !shown.contains("小本创业先从社区店做起"));
        factory.listView.performItemClick(null, 0, 0);
        Intent post = shadowOf(host).getNextStartedActivity();
        assertEquals(ForumPostInfoActivity.class.getName(), post.getComponent().getClassName());
        // Tapping that page's first post opens the forum post with pid 700.
        assertEquals(700, post.getIntExtra("pid", 0));

        pager.getView().findViewById(R.id.iv_search).performClick();
        assertEquals(JoiningSearchActivity.class.getName(), started(host));
    }
}
