/*
 * Checks the rating list and detail screens and the donghang circle list and search against the
 * backend's company_scores and donghang_circles tables. Each test opens an activity with its
 * extras and drives it by clicks and pulls. It calls settle() so pending requests finish, then
 * reads the activity's public lists, the toast text, the next started intent and the backend's
 * last request parameters.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.adapter.HdCateAdapter;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.business.DevelopDetailActivity;
import com.evtavia.mobile.activity.dianping.CommentDetailActivity;
import com.evtavia.mobile.activity.dianping.CommentListActivity;
import com.evtavia.mobile.activity.donghang.DonghangListActivity;
import com.evtavia.mobile.activity.donghang.DonghangSearchActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rating ("dianping") screens and the donghang circle lists. */
public class CommentDonghangTest extends AppTest {

    @Test
    public void ratingsListLoadsOnOpenPagesAndOpensARating() {
        // The 3 seeded ratings fill the list; each row shows its scores as lines of category and
        // points, checked by the start of the joined text and one later line.
        CommentListActivity list = open(CommentListActivity.class, null);
        assertEquals(3, list.comments.size());
        String shown = texts(list.listView);
        assertTrue(shown, shown.startsWith("薪资福利 3分\n工作环境 3分") && shown.contains("生活条件 5分"));
        // A pull up gets the no-more-data toast, so the 3 rows are the whole list; row 2 opens the
        // rating with comment_id 1.
        pull(list.refreshView, true);
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        clickRow(list.listView, 2);
        Intent next = nextStarted(list);
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("comment_id", 0));

        // Clearing the table and pulling down reloads an empty result, which shows the empty hint.
        backend.table("company_scores").clear();
        pull(list.refreshView, false);
        settle();
        assertTrue(texts(list.emptyView).contains("暂无相关评价"));
    }

    @Test
    public void ratingDetailReadsTheRating() {
        loginAs(1);
        // Rating 2 shows as four lines, one per category. Rating 9 does not exist: the page
        // toasts, leaves comment null, and the table still holds 3 rows.
        CommentDetailActivity detail = open(CommentDetailActivity.class, new Intent().putExtra("comment_id", 2));
        assertEquals("薪资福利 5分\n工作环境 4分\n个人发展 4分\n生活条件 3分", detail.contentView.getText().toString());
        CommentDetailActivity missing = open(CommentDetailActivity.class, new Intent().putExtra("comment_id", 9));
        assertEquals("评价不存在", ShadowToast.getTextOfLatestToast());
        assertNull(missing.comment);
        assertEquals(3, backend.table("company_scores").size());
    }

    @Test
    public void businessCirclesFilterByCategoryAndBrandAndOpenTheCircle() {
        DonghangListActivity list = open(DonghangListActivity.class, new Intent().putExtra("circle_type", 2));
        assertEquals(3, list.circles.size());
        assertEquals("小吃创业圈", list.circles.get(0).getName());
        assertEquals(2, list.cateList.size());
        assertEquals("零售", list.cateList.get(1).getName());

        // The category adapter's view holder is created and bound at position 1 by hand, so its
        // container can be clicked without a laid-out list; that category sends cate_id 4 and
        // narrows the list to 1 circle.
        HdCateAdapter.HdCateViewHolder cate = list.cateAdapter.createViewHolder(list.cateView, 0);
        list.cateAdapter.bindViewHolder(cate, 1);
        cate.containerView.performClick();
        settle();
        assertEquals("4", backend.lastParams.get("cate_id"));
        assertEquals(1, list.circles.size());
        assertEquals("便利店加盟圈", list.circles.get(0).getName());

        // The brand button adds brand_type 1 to the request; the count stays 1 and a pull up
        // reports no more data.
        list.brandButton.performClick();
        settle();
        assertEquals("1", backend.lastParams.get("brand_type"));
        assertEquals(1, list.circles.size());
        pull(list.refreshLayout, true);
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // The grid row opens the detail screen with the circle's title, its web address and cid 5
        // as extras.
        clickRow(list.circleGrid, 0);
        Intent detail = nextStarted(list);
        assertEquals(DevelopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("便利店加盟圈", detail.getStringExtra("title"));
        assertEquals("https://www.app.example/donghang/5", detail.getStringExtra("url"));
        assertEquals(5, detail.getIntExtra("cid", 0));
    }

    @Test
    public void jobCirclesPageByWeightAndLeadToTheirSearch() {
        // Adds 9 copies of the first seeded circle with cid 40 to 48 and weight 30 down to 22,
        // giving type 1 eleven circles: the first page holds 10, a pull up adds the 11th with
        // weight 22, and a pull down resets to 10.
        for (int i = 0; i < 9; i++) {
            JsonObject c = backend.table("donghang_circles").get(0).deepCopy();
            c.addProperty("cid", 40 + i);
            c.addProperty("weight", 30 - i);
            backend.table("donghang_circles").add(c);
        }
        DonghangListActivity list = open(DonghangListActivity.class, new Intent().putExtra("circle_type", 1));
        assertEquals("美容美发", list.cateList.get(0).getName());
        assertEquals(10, list.circles.size());
        pull(list.refreshLayout, true);
        settle();
        assertEquals(11, list.circles.size());
        assertEquals(22, list.circles.get(10).getWeight());
        pull(list.refreshLayout, false);
        settle();
        assertEquals(10, list.circles.size());

        list.findViewById(R.id.rl_search).performClick();
        Intent search = nextStarted(list);
        assertEquals(DonghangSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("circle_type", 0));
    }

    @Test
    public void searchFindsCirclesOfTheTypeByKeyword() {
        DonghangSearchActivity search = open(DonghangSearchActivity.class, new Intent().putExtra("circle_type", 1));
        // The unchanged served count shows an empty keyword sends no request; the keyword then
        // matches 2 type-1 circles, a narrower one matches 1 that opens cid 2, and a keyword with
        // no match shows the empty hint.
        int served = backend.served.get();
        search.searchButton.performClick();
        settle();
        assertEquals(served, backend.served.get());

        search.keywordInput.setText("圈");
        search.searchButton.performClick();
        settle();
        assertEquals(2, search.results.size());
        search.keywordInput.setText("汽修");
        search.searchButton.performClick();
        settle();
        assertEquals(1, search.results.size());
        assertEquals("汽修技师圈", search.results.get(0).getName());
        clickRow(search.resultGrid, 0);
        assertEquals(2, nextStarted(search).getIntExtra("cid", 0));

        search.keywordInput.setText("奶茶");
        search.searchButton.performClick();
        settle();
        assertEquals(0, search.results.size());
        assertTrue(texts(search.emptyView).contains("暂时无含此关键词的社群"));
    }
}
