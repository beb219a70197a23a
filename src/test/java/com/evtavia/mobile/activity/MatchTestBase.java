package com.evtavia.mobile.activity;

import android.app.Activity;


import com.evtavia.mobile.AppTest;
import com.google.gson.JsonObject;


/** What the match tests share: the stand-in's match records, pulls, typing into edit dialogs. */
public abstract class MatchTestBase extends AppTest {

    /** The match record of a user in the stand-in, or null. */
    protected JsonObject match(int uid) {
        return row("matches", "uid", String.valueOf(uid));
    }

    protected static String shown(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }
}
