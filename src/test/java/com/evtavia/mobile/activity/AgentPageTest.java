package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ui.main.AgentFragment;

import com.evtavia.mobile.AppTest;

import org.junit.Test;

public class AgentPageTest extends AppTest {

    private AgentFragment agentTab(int uid) {
        loginAs(uid);
        MainActivity main = open(MainActivity.class, null);
        ((View) main.tabViews[MainActivity.TAB_AGENT].getParent()).performClick();
        settle();
        return (AgentFragment) main.pages[MainActivity.TAB_AGENT];
    }

    @Test
    public void agentTabShowsMyAgentScoresAndContactQr() {
        AgentFragment page = agentTab(1);
        String shown = texts(page.getView());
        assertTrue(shown, shown.contains("赵经纪") && shown.contains("工号：7001") && shown.contains("熟悉上海电子厂")
                && shown.contains("客户评价（4）") && shown.contains("面试安排有点晚"));
        // No QR on the agent: the contact request makes one for this user, which the page then shows.
        assertEquals("https://static.imagecdn.example/qr/contact_70_1.png", page.weixinUrl);
    }
}
