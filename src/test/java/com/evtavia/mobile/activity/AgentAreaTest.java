package com.evtavia.mobile.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evtavia.mobile.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Base of the agent area's tests: a user's pull on a pull-to-refresh view, what Glide was asked to load, and the copied text. */
public abstract class AgentAreaTest extends AppTest {

    /** Drags the view down (a pull at the top) or up (at the bottom) past its release distance, then settles. */
    protected void pull(View view, boolean down) {
        ((PullToRefreshBase<?>) view).getRefreshableView().scrollTo(0, down ? 0 : 100000);
        float from = down ? 100 : 2000, step = down ? 1 : -1;
        float[] ys = {from, from + step * 40, from + step * 900, from + step * 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** What Glide was asked to load into the view (its request is the view's tag). */
    protected static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** The text on the clipboard. */
    protected static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
