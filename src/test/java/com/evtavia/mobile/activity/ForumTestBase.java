package com.evtavia.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.ui.main.ForumFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the forum area's tests: the 社区 tab, pulls of the refresh layouts, rows and dialogs. */
abstract class ForumTestBase extends AppTest {
    protected MainActivity main;

    /** MainActivity of the logged-in user with its 社区 tab shown. */
    protected ForumFragment forumTab(int uid) {
        loginAs(uid);
        main = open(MainActivity.class, null);
        ((View) main.tabViews[MainActivity.TAB_FORUM].getParent()).performClick();
        settle();
        return (ForumFragment) main.pages[MainActivity.TAB_FORUM];
    }

    /** The stand-in's record of a post. */
    protected JsonObject postRow(int pid) {
        return row("posts", "pid", String.valueOf(pid));
    }

    /** The position of a post in a list the screen shows. */
    protected static int at(java.util.List<com.evtavia.mobile.bean.ForumPost> posts, int pid) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPid() == pid) return i;
        }
        return -1;
    }

    /** Does what pulling the refresh layout down (true) or up does, and lets its requests finish. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void pullByListener(Object layout, boolean down) throws Exception {
        if (layout instanceof SmartRefreshLayout) {
            Object listener = field(SmartRefreshLayout.class, layout, down ? "mRefreshListener" : "mLoadMoreListener");
            if (down) ((OnRefreshListener) listener).onRefresh((RefreshLayout) layout);
            else ((OnLoadMoreListener) listener).onLoadMore((RefreshLayout) layout);
        } else {
            PullToRefreshBase view = (PullToRefreshBase) layout;
            Object two = field(PullToRefreshBase.class, layout, "onRefreshListener2");
            if (two == null) ((PullToRefreshBase.OnRefreshListener) field(PullToRefreshBase.class, layout, "onRefreshListener")).onRefresh(view);
            else if (down) ((PullToRefreshBase.OnRefreshListener2) two).onPullDownToRefresh(view);
            else ((PullToRefreshBase.OnRefreshListener2) two).onPullUpToRefresh(view);
        }
        settle();
    }

    private static Object field(Class<?> type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** Taps a row of a list or grid and lets the requests it makes finish. */
    protected void tapRow(AdapterView<?> list, int position) {
        clickRow(list, position);
        settle();
    }

    /** The view of a RecyclerView's row, as laid out now. */
    protected static View row(android.support.v7.widget.RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view and lets the requests it makes finish. */
    protected void tap(View view) {
        view.performClick();
        settle();
    }

    /** Presses OK on the dialog shown last (ConfirmDialog, EditTextDialog). */
    protected void confirm() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.flat_dialog_ok_btn));
    }

    protected static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Opens the screen that the given one started last, as it was started. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    protected static Intent lastStartedForResult(Activity from) {
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }
}
