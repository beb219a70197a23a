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
import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.shadows.ShadowDialog;

/** What the account area's tests share: a pull on a refresh view, the confirm dialog, record checks. */
public abstract class AccountTestBase extends AppTest {

    /** Drags the view by a finger, down from its top (a reload) or up at its end (the next page), and lets the requests finish. */
    protected void pull(PullToRefreshBase<?> view, boolean up) {
        View inner = view.getRefreshableView();
        if (inner instanceof ListView) {
            ((ListView) inner).setSelection(up ? ((ListView) inner).getCount() - 1 : 0);
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Presses OK on the latest confirm dialog and lets the requests finish. */
    protected void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.flat_dialog_ok_btn).performClick();
        settle();
    }

    /** The row of a record set with these field values, or null. */
    protected JsonObject row(String table, String... fieldsAndValues) {
        for (JsonObject row : backend.table(table)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= row.has(fieldsAndValues[i]) && row.get(fieldsAndValues[i]).getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (match) return row;
        }
        return null;
    }
}
