/*
 * Lets the user pick a referral job name and hands it back to the calling activity as an activity
 * result. loadJobNames fetches the names from the server on creation and on pull-to-refresh, and
 * fills the jobNames list the adapter was built over. Tapping a list row and confirming text in
 * the free-entry dialog both end in finishWithName, which sets RESULT_OK with the name and closes
 * the screen.
 */
package com.evtavia.mobile.activity.jober;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.JobNameAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JoberJobName;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JoberPubNameActivity extends MainActivity2 implements View.OnClickListener {
    public PullToRefreshScrollView pullToRefresh;
    public Context context;
    public ExpandableHeightListView listView;
    public JobNameAdapter adapter;
    /**
     * This is the same list object given to JobNameAdapter. loadJobNames changes it in place
     * before notifying the adapter.
     */
    public List<JoberJobName> jobNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jober_pub_name);
        initViews();
        loadJobNames();
    }

    private void initViews(){
        this.context = this;
        pullToRefresh = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Only pulling from the start is enabled, and both callbacks reload the names the same
        // way.
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                JoberPubNameActivity.reloadJobNames(JoberPubNameActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                JoberPubNameActivity.reloadJobNames(JoberPubNameActivity.this);
            }
        });

        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true); //设置为展开
        adapter = new JobNameAdapter(context, jobNames);
        listView.setAdapter(adapter);
        adapter.setListener(new NameSelectListener() {
            @Override
            public void onNameSelected(String name) {
                finishWithName(name);
            }
        });
        // The dialog row lets the user type a name that is not in the server list.
        findViewById(R.id.rl_dialog).setOnClickListener(this);
    }

    public interface NameSelectListener {
        void onNameSelected(String name);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_dialog:
                EditTextDialog nameEditTextDialog = new EditTextDialog(context,
                        new EditTextDialog.EditTextListener() {
                            @Override
                            public void onConfirm(String inputText) {
                                // Confirmed text is returned as given. No trimming or emptiness
                                // check is done here, so an empty entry comes back as an empty
                                // name.
                                finishWithName(inputText);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                nameEditTextDialog.setTitleText("岗位名称", View.VISIBLE);
                nameEditTextDialog.setContentText("请填写内推岗位的名称", View.VISIBLE);
                nameEditTextDialog.setLineCount(1);
                nameEditTextDialog.show();
                break;
            default:
        }
    }

    /**
     * Puts the chosen name under the name extra and finishes. A caller that started this screen
     * for a result reads the name from the returned intent.
     */
    public void finishWithName(String name) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void reloadJobNames(JoberPubNameActivity activity) {
        activity.loadJobNames();
    }

    /**
     * Only a return_code of 1000 with a non-empty name_list replaces the rows; an empty list keeps
     * the current ones. Parse failures show a toast, and the refresh indicator stops on every
     * path, including network failure.
     */
    private void loadJobNames(){
        HashMap<String,String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/JobName"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                pullToRefresh.onRefreshComplete();
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if(json.getInt("return_code") == 1000) {
                                        JSONObject infoJson = new JSONObject(json.getString("data"));
                                        List<JoberJobName> nameList = JsonUtils.parseList(
                                                infoJson.getString("name_list"), new JoberJobName());
                                        if (nameList.size() > 0) {
                                            jobNames.clear();
                                            jobNames.addAll(nameList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e){
                                    ToastUtil.showToast(context, "数据解析失败");
                                }
                                pullToRefresh.onRefreshComplete();
                            }
                        });
                    }
                });
    }
}
