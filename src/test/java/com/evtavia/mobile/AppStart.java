package com.evtavia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.evtavia.mobile.activity.auth.LoginActivity;
import com.evtavia.mobile.activity.common.SplashActivity;
import com.evtavia.mobile.activity.common.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app under Robolectric, its host here, against the backend
 * stand-in. It starts SplashActivity, follows each activity that a screen starts and prints each
 * screen's class and the texts it shows. With -Dstart.phone=PHONE the user then agrees to the privacy
 * terms, logs in with the code that the stand-in's SMS carries, and starts the app again.
 * Not a test: surefire leaves it out unless asked for with -Dtest=AppStart.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        System.out.println("backend stand-in at " + System.getProperty("app.api.host"));
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String phone = System.getProperty("start.phone");
        if (phone == null || !(screen instanceof WelcomeActivity)) {
            return;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.flat_dialog_ok_btn).performClick();
        settle();
        screen.findViewById(R.id.enter_register).performClick();
        LoginActivity login = (LoginActivity) follow(screen);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.btn_code_send).performClick();
        settle();
        String code = backend.smsCode(phone);
        System.out.println("SMS to " + phone + ": " + code);
        ((EditText) login.findViewById(R.id.verify_code)).setText(code);
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.btn_register).performClick();
        settle();
        follow(login);
        System.out.println("-- the app is started again");
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Prints the screen, then each screen it starts in turn; returns the last one. */
    private Activity follow(Activity screen) {
        settle();
        print(screen);
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return screen;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screen = Robolectric.buildActivity(type, next).setup().get();
            settle();
            print(screen);
        }
        return screen;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            System.out.print(texts(dialog.getWindow().getDecorView()));
        }
    }
}
