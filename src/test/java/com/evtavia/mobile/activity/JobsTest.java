package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.dialog.AssistantDialog;
import app.ui.main.JobListFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The jobs area: the 招聘 tab, job pages, subsidies, resume, the assistant. */
public class JobsTest extends AppTest {

    private JobListFragment jobTab() {
        MainActivity main = open(MainActivity.class, null);
        return (JobListFragment) main.pages[MainActivity.TAB_JOB];
    }

    @Test
    public void entryBlockShowsTheAssistantOfTheUsersCity() {
        loginAs(2);
        JobListFragment tab = jobTab();
        tab.getView().findViewById(R.id.ll_entry).performClick();
        settle();
        AssistantDialog dialog = (AssistantDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("qr/assist2.png", dialog.qrUrl);
    }
}
