/*
 * Shows the match welcome screen: a description and a grid of match entries loaded once in
 * onCreate, plus a join button. Pressing join posts a status check, and the return code decides
 * whether to open the index screen, open the identify screen, or stay. Both requests post empty
 * parameter maps and touch views only inside runOnUiThread. matchList is shared with the grid
 * adapter and is replaced in place on each successful load. Tapping a cell opens the detail screen
 * with the entry's uid.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.MatchWelcomeAdapter;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.activity.MainActivity2;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchWelcomeActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;

    public TextView descriptionView;
    public ExpandGridView gridView;
    public MatchWelcomeAdapter adapter;
    public List<CpMatchInfo> matchList = new ArrayList<>();

    /**
     * Called only from onClick for btn_join. A 1000 code opens MatchIndexActivity, a 1002 code
     * shows return_info and opens MatchIdentifyActivity, and any other code only shows
     * return_info.
     */
    private void checkMatchStatus() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);

        apiClient.postUrl(params, "https://www.api-server.example/API/index.php?r=match/statusOpen", new ResultCallback<String>(){

            @Override
            public void onFailure(String errCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                startActivity(new Intent(context, MatchIndexActivity.class));
                                // finish after starting the next screen takes the welcome screen
                                // off the back stack, so Back does not return here.
                                finish();
                            } else if (jsonObject.getInt("return_code") == 1002) {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                                startActivity(new Intent(context, MatchIdentifyActivity.class));
                                // The 1002 branch also finishes, so this screen closes on either
                                // route.
                                finish();
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }
        });
    }

    /**
     * Called once, from onCreate after initViews; a failure shows the server message and leaves
     * the grid as the layout set it.
     */
    private void loadWelcomeInfo() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);

        apiClient.postUrl(params, "https://www.api-server.example/API/index.php?r=match/welcome", new ResultCallback<String>(){

            @Override
            public void onFailure(String errCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                    }
                });

            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                List<CpMatchInfo> newList = JsonUtils.parseList(data.getString("match_list"), new CpMatchInfo());
                                // The description is read before the list is replaced, so if
                                // description is missing, getString throws, the catch skips the
                                // rest, and the grid keeps its previous rows.
                                descriptionView.setText(data.getString("description"));
                                // Clearing then adding keeps the same list instance the adapter
                                // holds, so repeated loads replace rows instead of stacking
                                // duplicates.
                                matchList.clear();
                                matchList.addAll(newList);
                                adapter.notifyDataSetChanged();
                                // The grid is made visible only here, after a successful parse.
                                gridView.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }
        });
    }


    private void initViews() {
        context = this;
        AppSettings.init(context);

        // The join button is handled by this activity's onClick.
        findViewById(R.id.btn_join).setOnClickListener(this);

        gridView = (ExpandGridView) findViewById(R.id.list_view);
        // The adapter reads matchList directly, so it sees every later clear and addAll.
        adapter = new MatchWelcomeAdapter(this, matchList);
        gridView.setAdapter(adapter);
        descriptionView = (TextView) findViewById(R.id.tv_description);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends from_welcome=true along with to_uid; the visit list opens the same detail
                // screen with to_uid only.
                startActivity(new Intent(context, MatchDetailActivity.class).putExtra("to_uid", matchList.get(position).getUid()).putExtra("from_welcome", true));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btn_join is handled; clicks from other views are ignored.
        if (v.getId() == R.id.btn_join) {
            checkMatchStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_welcome);

        // initViews must run first, because loadWelcomeInfo's callback writes into
        // descriptionView, matchList and adapter.
        initViews();
        loadWelcomeInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
