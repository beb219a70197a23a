package com.evtavia.mobile.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.ui.dialog.EditTextDialog;

import com.evtavia.mobile.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

/** What the match tests share: the stand-in's match records, pulls, typing into edit dialogs. */
public abstract class MatchTestBase extends AppTest {

    /** The match record of a user in the stand-in, or null. */
    protected JsonObject match(int uid) {
        for (JsonObject row : backend.table("matches")) {
            if (row.get("uid").getAsInt() == uid) return row;
        }
        return null;
    }

    /** Drags the pull-to-refresh view from its start (down) or from its end (up) and lets go. */
    protected void pull(PullToRefreshBase<?> view, boolean fromEnd) {
        view.getRefreshableView().scrollTo(0, fromEnd ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, fromEnd ? 300 : 500, fromEnd ? 0 : 800, fromEnd ? 0 : 800};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Types into the edit dialog that a click opened and confirms it. */
    protected static void typeIn(String text) {
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText(text);
        dialog.okButton.performClick();
    }

    protected static String shown(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }
}
