/*
 * Turns an incoming link into a jump to the main screen. Without a logged-in user it goes to
 * SplashActivity instead. Otherwise it parses the JSON in the link's "params" query parameter and
 * starts MainActivity with the is_from_h5, node_type and node_id extras. If parsing fails it opens
 * MainActivity with no extras. The bridge finishes itself on every path.
 */
package com.evtavia.mobile.activity.common;

import android.content.Intent;
import android.os.Bundle;

import app.activity.MainActivity2;

import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;

import org.json.JSONObject;

public class WxJumpBridgeActivity extends MainActivity2 {
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    private void handleDeepLink2() {
        // Without a logged-in user, SplashActivity opens and the method finishes and returns
        // early.
        if (YMApplication.getInstance().getUserInfo() == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // Assumes the launching intent carries a data URI. Malformed params, or a missing
        // node_type or node_id, ends in the catch with isSuccess still false.
        String params = getIntent().getData().getQueryParameter("params");
        boolean isSuccess = false;
        try {
            JSONObject json = new JSONObject(params);
            int nodeType = json.getInt("node_type");
            int nodeId = json.getInt("node_id");
            // Example: params {"node_type":2,"node_id":15} gives the extras is_from_h5=true,
            // node_type=2 and node_id=15.
            startActivity(new Intent(this, MainActivity.class).
                    putExtra("is_from_h5", true).
                    putExtra("node_type", nodeType).
                    putExtra("node_id", nodeId));
            isSuccess = true;
        } catch (Exception e) {
        }
        // Fallback: the main screen opens without any node target.
        if (!isSuccess) {
            openMainActivity();
        }
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
