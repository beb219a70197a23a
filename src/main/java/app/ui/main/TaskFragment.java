/*
 * Lists task categories from a server in a list inside a pull-to-refresh scroll view, and turns
 * part of a consult line into a tappable link that opens a dialog. onCreateView runs initViews
 * before loadTaskTypes, so context and taskAdapter exist when the response lands. taskTypes is the
 * list handed to the adapter; refreshes clear it and the response callback appends to it on the UI
 * thread. An empty result hides the list only when nothing is held; otherwise it shows a
 * no-more-data toast.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.TaskTypeAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.AssistantDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.activity.task.TaskMyActivity;
import com.evtavia.mobile.bean.CpTaskType;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskFragment extends Fragment implements View.OnClickListener {
    public ExpandableHeightListView taskList;
    public PullToRefreshScrollView refreshLayout;
    public List<CpTaskType> taskTypes = new ArrayList<>();
    public Context context;
    public TaskTypeAdapter taskAdapter;
    public TextView consultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_task, container, false);

        initViews(view);
        loadTaskTypes();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        // The hosting activity is the context used by the adapter, API client, toasts, intents and
        // the link span, so it is set before anything else here.
        context = getActivity();

        AppSettings.init(context);

        refreshLayout = view.findViewById(R.id.scroll_wrap);

        view.findViewById(R.id.iv_my).setOnClickListener(this);
        view.findViewById(R.id.btn_withdraw).setOnClickListener(this);
        view.findViewById(R.id.ll_agent).setOnClickListener(this);
        taskList = view.findViewById(R.id.list_view);
        consultView = view.findViewById(R.id.tv_consult);
        taskList.setExpanded(true);

        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The listener reads taskAdapter, which is assigned a few lines below; refresh callbacks
        // only fire after initViews has returned, so the field is set by then.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clears taskTypes without calling notifyDataSetChanged; the adapter next hears of
                // a change when the response appends items.
                taskTypes.clear();
                loadTaskTypes();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                taskTypes.clear();
                taskAdapter.notifyDataSetChanged();
                loadTaskTypes();
            }
        });

        taskAdapter = new TaskTypeAdapter(context, taskTypes);
        taskList.setAdapter(taskAdapter);

        ToastUtil.setStatusBar(this, "#FFFFFF", true);

        // The text comes from the layout, and setSpan throws IndexOutOfBoundsException unless it
        // is at least 16 characters long. Characters at indices 10 through 15, six in all, get
        // both the click span and a grey colour span, so the tappable part and the coloured part
        // match exactly.
        String string = consultView.getText().toString();
        SpannableString ss = new SpannableString(string);
        ss.setSpan(new RecruitTipSpan(context), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //点击事件对应的文字
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#898989")), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        consultView.setText(ss);
        // LinkMovementMethod routes touches on the text to RecruitTipSpan.onClick; without it the
        // span would be drawn but would not respond.
        consultView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadTaskTypes() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        // Empty POST body; the response carries return_code, data as a JSON string, and a
        // category_list array inside it.
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=task/category", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String ret) {
                // A null activity means the fragment is detached; returning skips all view work,
                // including ending the refresh.
                Activity activity = TaskFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            // With return_code 1000 the sizes pick the outcome: received items are
                            // appended and the list shown; nothing received with nothing held
                            // hides the list; nothing received while items remain shows the toast.
                            // For example, 0 returned with 3 held gives the toast, while 0
                            // returned with 0 held sets the list to GONE.
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                List<CpTaskType> temp = JsonUtils.parseList(dataObj.getString("category_list"), new CpTaskType());
                                if (temp.size() > 0) {
                                    taskTypes.addAll(temp);
                                    taskAdapter.notifyDataSetChanged();
                                    // Restores visibility in case an earlier empty response set
                                    // the list to GONE.
                                    taskList.setVisibility(View.VISIBLE);
                                } else if (taskTypes.size() == 0) {
                                    taskList.setVisibility(View.GONE);
                                } else {
                                    ToastUtil.showToast(context, R.string.no_more_data);
                                }
                            } else {
                                ToastUtil.showToast(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }
                        // Runs after success, an error code, or a dropped parse exception alike,
                        // so the spinner stops on each of these paths.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {
                Activity activity = TaskFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // taskTypes is not changed on failure, so whatever the refresh cleared
                        // stays cleared.
                        ToastUtil.showToast(context, msg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // btn_withdraw opens TaskMyActivity; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.iv_my:
                startActivity(new Intent(context, MyActivity.class));
                break;
            case R.id.btn_withdraw:
                startActivity(new Intent(context, TaskMyActivity.class));
                break;
            case R.id.ll_agent:
                Navigator.openAgentPage(context);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar setting is reapplied whenever the fragment becomes visible again, since
        // initViews does not rerun on show.
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }

    /**
     * A non-static inner class, so each span holds a reference to the enclosing fragment as well
     * as its own context field. Each tap on the spanned range builds a new AssistantDialog with a
     * fixed message and shows it.
     */
    public class RecruitTipSpan extends ClickableSpan {
        public Context context;

        public RecruitTipSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            (new AssistantDialog(context, "添加专属职场经纪人企微，及时获取网赚项目更新，不错过轻松赚钱机会")).show();
        }
    }
}
