/*
 * Shows a grid of job services fetched from a server, opens a detail screen for a tapped entry,
 * and reloads on pull-to-refresh. onCreateView runs initViews before loadJobs because the load and
 * its callback use the context and adapter that initViews sets. The jobs list is the single data
 * store: it is handed to the grid adapter, cleared on refresh, and filled on the UI thread when a
 * response arrives. Each finished request ends the refresh indicator unless the fragment has
 * already lost its activity.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.adapter.JobServAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.job.JobCollectionActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.bean.JobServ;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceFragment extends Fragment implements View.OnClickListener {
    public ExpandGridView serviceGrid;
    public Context context;
    public PullToRefreshScrollView refreshLayout;
    /**
     * Passed to JobServAdapter at construction; the fragment mutates this same list object and
     * follows each change with notifyDataSetChanged so the grid matches it.
     */
    public List<JobServ> jobs = new ArrayList<>();
    public JobServAdapter serviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_service, container, false);

        initViews(view);
        loadJobs();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        // The hosting activity becomes the context for the adapter, API client, toasts and
        // intents, so it must be read before loadJobs runs.
        context = getActivity();

        AppSettings.init(context);

        refreshLayout = view.findViewById(R.id.scroll_wrap);

        view.findViewById(R.id.iv_my).setOnClickListener(this);
        view.findViewById(R.id.ll_agent).setOnClickListener(this);
        serviceGrid = view.findViewById(R.id.eg_more);
        serviceAdapter = new JobServAdapter(context, jobs);
        serviceGrid.setAdapter(serviceAdapter);
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position reported by the grid is used directly as an index into jobs, so the
                // tapped cell's name and url go out as the "title" and "url" extras.
                startActivity(new Intent(context, JobCollectionActivity.class).putExtra("title", jobs.get(position).getName())
                        .putExtra("url", jobs.get(position).getUrl())
                );
            }
        });

        // Only pulls from the start are enabled. Both refresh callbacks below do the same work:
        // empty jobs, redraw the grid as empty, then request a fresh list.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                jobs.clear();
                serviceAdapter.notifyDataSetChanged();
                loadJobs();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                jobs.clear();
                serviceAdapter.notifyDataSetChanged();
                loadJobs();
            }
        });

        // Applied again in onHiddenChanged, because hiding and showing the fragment does not rerun
        // initViews.
        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    private void loadJobs() {
        // No parameters are sent; the map stays empty.
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=jobServ/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String ret) {
                // The response can arrive after the fragment is detached, when getActivity()
                // returns null; returning then skips every view update, including
                // onRefreshComplete.
                Activity activity = ServiceFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                // List and view changes are posted to the main thread, where the adapter and the
                // refresh widget have to be touched.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            // Only return_code 1000 leads to parsing: data holds a JSON object
                            // encoded as a string, and its job_list field becomes JobServ items.
                            // Any other code shows the server's return_info text instead.
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                List<JobServ> temp = JsonUtils.parseList(dataObj.getString("job_list"), new JobServ());
                                // The adapter is notified here only when items arrive; the cleared
                                // grid was already redrawn when the refresh began.
                                if (temp.size() > 0) {
                                    jobs.addAll(temp);
                                    serviceAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToast(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }
                        // Reached whatever the try block did, including a malformed response whose
                        // exception is dropped above, so the spinner stops on this path.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {
                Activity activity = ServiceFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // jobs is left untouched here, so a failed refresh leaves the grid empty
                        // after the clear that started it.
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
        // Ids not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.iv_my:
                startActivity(new Intent(context, MyActivity.class));
                break;
            case R.id.ll_agent:
                Navigator.openAgentPage(context);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when show/hide transactions toggle this fragment; the status bar setting is
        // reapplied only on becoming visible.
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }
}
