package com.evtavia.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.evtavia.mobile.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests of jobs, tasks, training and referral pages share. */
public abstract class SpreaderTaskTrainingTestBase extends AppTest {
    protected MainActivity main;

    /** The main screen with the tab of the given index chosen by a tap, its page loaded. */
    protected Fragment tab(int index) {
        main = open(MainActivity.class, null);
        ((View) main.tabViews[index].getParent()).performClick();
        settle();
        return main.pages[index];
    }

    /** A finger's pull down from the top (a reload) or up at the end (the next page); the requests finish. */
    protected void pull(PullToRefreshBase<?> view, boolean up) {
        view.getRefreshableView().scrollTo(0, up ? 100000 : 0);
        float to = up ? 0 : 800;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
        settle();
    }

    /** The row view of an adapter view at the position, as the list draws it. */
    protected static View row(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        return view.getAdapter().getView(position, null, view);
    }

    /** Picks WeChat friends on the latest share board: with no WeChat here the share ends at its toast. */
    protected static String shareToFriends() {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return toast();
    }
}
