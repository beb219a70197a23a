package com.evtavia.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evtavia.mobile.AppTest;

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

    /** Picks WeChat friends on the latest share board: with no WeChat here the share ends at its toast. */
    protected static String shareToFriends() {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return toast();
    }
}
