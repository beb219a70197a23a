package com.evtavia.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.my.ChooseDistrictActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** What the account area's tests share: a pull on a refresh view, a district picker tap, the confirm and text dialogs, record checks. */
public abstract class AccountTestBase extends AppTest {

    /** Drags the view by a finger, down from its top (a reload) or up at its end (the next page), and lets the requests finish. */
    protected void pull(PullToRefreshBase<?> view, boolean up) {
        View inner = view.getRefreshableView();
        if (inner instanceof ListView) {
            ListView list = (ListView) inner;
            if (up) {
                list.setSelection(list.getCount() - 1);
            } else {
                for (int i = 0; i < 100 && list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
                    list.scrollListBy(-list.getHeight() / 2);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } else {
            inner.scrollTo(0, up ? Integer.MAX_VALUE / 2 : 0);
        }
        long t = SystemClock.uptimeMillis();
        float to = up ? 0 : 1200;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
        settle();
    }

    /** Taps the district picker's row at the index (the pull header comes first). */
    protected static void tap(ChooseDistrictActivity picker, int index) {
        picker.mPullRefreshListView.getRefreshableView().performItemClick(null, index + 1, 0);
    }

    /** Presses OK on the latest confirm dialog and lets the requests finish. */
    protected void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.flat_dialog_ok_btn).performClick();
        settle();
    }
}
