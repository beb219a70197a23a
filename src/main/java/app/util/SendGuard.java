package app.util;

import android.content.Context;

/**
 * Guards against repeated taps and sends: check returns true when the previous check came less
 * than MIN_INTERVAL ms before.
 */
public class SendGuard {

    public static final long MIN_INTERVAL = 500;

    public static long lastTime = 0;

    public static boolean check(Context context) {
        long now = System.currentTimeMillis();
        boolean tooFast = now - lastTime < MIN_INTERVAL;
        lastTime = now;
        return tooFast;
    }
}
