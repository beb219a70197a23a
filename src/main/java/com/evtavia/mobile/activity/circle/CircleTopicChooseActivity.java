/*
 * Shows the topics of a circle in a list and, when one is tapped, takes one of three routes before
 * closing: open that topic's page, hand the topic id and name back to the calling screen as a
 * result, or open the publish screen with the topic already chosen. Intent extras read in
 * initViews decide the route. initViews must run before loadTopics because the request callback
 * updates the adapter created there. loadTopics posts to the topic list endpoint, parses the reply
 * on the UI thread and replaces the contents of the topics list the adapter reads from.
 */
package com.evtavia.mobile.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.CircleTopicAdapter;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleTopicChooseActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;
    public UserInfo user;
    public TextView titleView;
    public ExpandableHeightListView listView;

    public CircleTopicAdapter adapter;
    /**
     * Backing list given to the adapter once; loadTopics clears and refills this same instance, so
     * notifyDataSetChanged is enough for the adapter to show new rows.
     */
    public List<CircleTopic> topics;

    /**
     * Defaults to 0 when the extra is absent; it is only passed on to the navigation calls and is
     * not sent with the topic request.
     */
    public int circleId;
    public String circleName;
    public boolean isFromMate;
    /**
     * viewDetail is checked before fromPublish in the click handler; when both are false, a tap
     * opens the publish screen and passes isFromMate along.
     */
    public boolean viewDetail;
    public boolean fromPublish;

    public CircleTopicChooseActivity() {
        topics = new ArrayList<>();
        isFromMate = false;
        viewDetail = false;
        fromPublish = false;
    }

    private void initViews() {
        context = this;

        AppSettings.init(this);
        user = YMApplication.getInstance().getUserInfo();

        circleId = getIntent().getIntExtra("circle_id", 0);
        circleName = getIntent().getStringExtra("circle_name");

        isFromMate = getIntent().getBooleanExtra("is_from_mate", false);
        viewDetail = getIntent().getBooleanExtra("view_detail", false);
        fromPublish = getIntent().getBooleanExtra("from_publish", false);

        listView = findViewById(R.id.listview);

        titleView = findViewById(R.id.tv_page_title);
        titleView.setText("选择厂圈话题");

        listView.setExpanded(true);

        adapter = new CircleTopicAdapter(context, topics);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewDetail) {
                    Navigator.openCircleTopic(context, circleId, circleName, topics.get(position).getTid());
                } else {
                    if (fromPublish) {
                        // Hand the chosen topic back to the publishing screen
                        Intent intent = new Intent();
                        // The caller reads the choice from the topic_id and topic_name extras of a
                        // RESULT_OK result.
                        intent.putExtra("topic_id", topics.get(position).getTid());
                        intent.putExtra("topic_name", topics.get(position).getTopic_name());

                        setResult(RESULT_OK, intent);
                    } else {
                        Navigator.openForumPublishFromMate(context, topics.get(position).getTid(), topics.get(position).getTopic_name(), circleId, circleName, isFromMate);
                    }
                }

                // Runs on every route, so the chooser is closed after any pick; leaving with back
                // instead sets no result, which Android reports as RESULT_CANCELED.
                finish();
            }
        });
    }

    private void loadTopics() {
        HashMap<String, String> params = new HashMap<>();

        ApiService apiService = new ApiClient(CircleTopicChooseActivity.this);
        // The parameter map is sent empty, so the list requested does not depend on circleId or
        // any other extra.
        apiService.postUrl(params, "https://www.circle.example/API/index.php?r=topic/circleList", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // Parsing and the adapter update are posted to the UI thread because Android
                // requires an adapter's backing data to change only on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            int code = jsonObj.getInt("return_code");

                            // 1000 is the success code; any other code shows the server's
                            // return_info and leaves the current list as it was.
                            if (code == 1000) {
                                JSONObject data = new JSONObject(jsonObj.getString("data"));

                                // The raw List from parseList is added into the typed topics list
                                // without a type check.
                                List topicList = JsonUtils.parseList(data.getString("topic_list"), new CircleTopic());

                                // Clearing before addAll makes a repeat load replace the rows
                                // instead of appending duplicates.
                                topics.clear();
                                topics.addAll(topicList);

                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(context, jsonObj.getString("return_info"));
                            }
                        } catch (Exception ex) {
                            // A malformed body or a missing key ends up here; a generic toast is
                            // shown and the list keeps its previous contents.
                            ToastUtil.showToast(context, "数据解析失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network or server failures only show the message; the list is not
                        // changed.
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_topic_choose);

        initViews();
        loadTopics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
