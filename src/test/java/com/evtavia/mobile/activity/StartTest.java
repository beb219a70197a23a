package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.activity.common.SplashActivity;
import com.evtavia.mobile.activity.common.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void splashWithoutUserOpensWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        Intent next = nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
