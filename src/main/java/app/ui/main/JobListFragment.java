/*
 * Shows a pull-to-refresh list of jobs filtered by city and job type, with a grid of job
 * categories and a row of buttons that open other screens. loadJobs drives the data flow. A
 * first-page load clears the list, resets the paging cursor and also reloads the categories. A
 * later load sends the updated time of the last job received so the server returns the next page.
 * changeCity and the type dialog each update their filter and call loadJobs(true), and each reply
 * handler parses on the UI thread, fills a list the adapter reads, and closes the refresh
 * indicator.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.JobListAdapter;
import app.adapter.JobMoreAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ProfessionDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.job.JobButieActivity;
import com.evtavia.mobile.activity.job.JobCollectionActivity;
import com.evtavia.mobile.activity.job.JobDetailActivity;
import com.evtavia.mobile.activity.job.JobForeignPageActivity;
import com.evtavia.mobile.activity.job.JobSearchActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.activity.task.TaskIndexActivity;
import com.evtavia.mobile.bean.CpJobInfo;
import com.evtavia.mobile.bean.JobMore;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobListFragment extends Fragment implements View.OnClickListener{

    /**
     * Request code used when starting the city chooser; the chosen city is applied through
     * changeCity(String, String).
     */
    public static final int REQUEST_CITY = 1002;
    /**
     * Set from getActivity() in initViews. The reply handlers cast it back to Activity to reach
     * runOnUiThread, so it must hold the host activity before any request is sent.
     */
    public Context context;
    public PageEmptyView emptyView;
    public PullToRefreshScrollView refreshView;
    public ExpandableHeightListView listView;
    public TextView typeNameText;
    public TextView foreignSalaryText;
    public TextView cityNameText;
    public ExpandGridView cateGridView;
    public LinearLayout topLayout;
    public LinearLayout entryLayout;

    /**
     * Built over the jobs list itself, so every change to that list must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    public JobListAdapter jobAdapter;
    /**
     * Built over the cates list, which loadCategories replaces in place rather than reassigning,
     * so the adapter keeps seeing the current entries.
     */
    public JobMoreAdapter cateAdapter;
    /**
     * Job type filter, sent as job_type. It starts at 0 and changeCity puts it back to 0, while
     * the type dialog stores whatever value it returns, including -1.
     */
    public int typeId;
    /**
     * Paging cursor sent as last_updated_time: 0 for a first page, otherwise the updated time of
     * the last job appended.
     */
    public int lastUpdatedTime;
    /**
     * "0" is the no-city value; while it holds and typeId is 0, loadJobs leaves the entry layout
     * alone.
     */
    public String cityCode = "0";
    public String keyword = "";
    public List<JobMore> cates = new ArrayList<>();
    public List<CpJobInfo> jobs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before loadJobs, because loadJobs reads the adapter, the entry layout
        // and the context that initViews sets up.
        View view = inflater.inflate(R.layout.fragment_main_job, container, false);
        initViews(view);
        loadJobs(true);
        return view;
    }

    /**
     * 切换城市并刷新列表
     *
     * @param city_code
     * @param city_name
     */
    public void changeCity(String city_code, String city_name) {
        // Choosing the city already in use sends no request. Choosing "0" also clears the type
        // filter to 0 and resets its label, so that reload carries both filters at their starting
        // values.
        if (!this.cityCode.equals(city_code)) {
            if(city_code.equals("0")){
                this.typeId=0;
                typeNameText.setText("全部工种");
            }
            // The new code is stored before loadJobs so the request built there carries it.
            this.cityCode = city_code;
            cityNameText.setText(city_name);
            loadJobs(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the white status bar each time the fragment is shown again, matching what
        // initViews does on first creation.
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {

        context = getActivity();

        //初始化数据仓
        AppSettings.init(context);

        emptyView = (PageEmptyView) view.findViewById(R.id.pg_view);
        refreshView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) view.findViewById(R.id.list_view);
        cityNameText = (TextView) view.findViewById(R.id.tv_city_name);
        typeNameText = (TextView) view.findViewById(R.id.tv_type_name);
        cateGridView = (ExpandGridView) view.findViewById(R.id.eg_more);
        topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
        foreignSalaryText=(TextView) view.findViewById(R.id.tv_foreign_salary);
        entryLayout = (LinearLayout) view.findViewById(R.id.ll_entry);

        view.findViewById(R.id.iv_search).setOnClickListener(this);
        view.findViewById(R.id.rl_select_city).setOnClickListener(this);
        view.findViewById(R.id.rl_select_type).setOnClickListener(this);
        view.findViewById(R.id.iv_my).setOnClickListener(this);
        view.findViewById(R.id.btn_butie).setOnClickListener(this);
        view.findViewById(R.id.rl_learn).setOnClickListener(this);
        view.findViewById(R.id.ll_entry).setOnClickListener(this);
        view.findViewById(R.id.btn_fake).setOnClickListener(this);
        view.findViewById(R.id.ll_foreign).setOnClickListener(this);
        view.findViewById(R.id.ll_student).setOnClickListener(this);

        listView.setExpanded(true);
        // Both pull directions are enabled: pulling down reloads from the first page, pulling up
        // asks for the next page after the current cursor.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadJobs(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadJobs(true);
            }
        });
        jobAdapter = new JobListAdapter(context, jobs);
        listView.setAdapter(jobAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes jobs directly because the adapter is built on that same list;
                // the job's jid is passed under the key job_id.
                startActivity(new Intent(context, JobDetailActivity.class)
                        .putExtra("job_id", jobs.get(position).getJid()));
            }
        });

        cateAdapter = new JobMoreAdapter(context, cates);
        cateGridView.setAdapter(cateAdapter);
        cateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each category opens the collection screen with the category's name as title and
                // its url as the address.
                startActivity(new Intent(context, JobCollectionActivity.class)
                        .putExtra("title", cates.get(position).getName())
                        .putExtra("url", cates.get(position).getUrl())
                );
            }
        });

        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    //打开专业对话框
    private void showTypeDialog(){
        ProfessionDialog proDialog=new ProfessionDialog(getActivity(), new ProfessionDialog.ProfessionListener(){
            @Override
            public void onResult(int type, String name) {
                // Picking the type already in use closes without a reload. A result of -1 shows
                // the all-types label; any other result shows the picked name. In both cases
                // typeId takes the returned value and the first page is reloaded.
                if (typeId != type) {
                    typeId = type;
                    if(type==-1){
                        typeNameText.setText("全部工种");
                    }else {
                        typeNameText.setText(name);
                    }
                    loadJobs(true);
                }
            }
        });
        // Items come from the job list held in AppSettings, which initViews has initialised.
        proDialog.setItems(AppSettings.getInstance().getJobList());
        proDialog.show();
    }

    /**
     * 供当前类调用
     *
     * @param isFirstPage
     */
    private void loadJobs(boolean isFirstPage) {
        // A first-page load empties the list and notifies the adapter at once so old jobs
        // disappear while the request runs, restarts the cursor at 0 and sends the category
        // request too.
        if (isFirstPage) {
            jobs.clear();
            jobAdapter.notifyDataSetChanged();
            lastUpdatedTime = 0;
            loadCategories();
        }
        // Every value is sent as a string. For example, a second page with city "0", type 0, after
        // a last job updated at 1700, sends last_updated_time=1700, city_code=0, job_type=0.
        HashMap<String, String> params = new HashMap<>();
        params.put("last_updated_time", lastUpdatedTime + "");
        params.put("city_code", cityCode);
        params.put("job_type", typeId + "");

        // Any active filter hides the entry layout before the request is sent.
        if(!cityCode.equals("0")|| typeId!=0){
            entryLayout.setVisibility(View.GONE);
        }

        new ApiClient(context).postUrl(
                params,
                "https://www.jobportal.example/API/index.php?r=job/indexByUpdatedTime",
                new ResultCallback<String>() {
                    @Override
                    public void onFailure(final String code, final String message) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                refreshView.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any JSON or cast error shows a toast; the list keeps what it
                                // already had, and the call after the catch still runs.
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int returnCode = json.getInt("return_code");
                                    // Only return_code 1000 is handled as success; any other code
                                    // shows return_info as a toast and changes nothing.
                                    if (returnCode == 1000) {
                                        JSONObject dataJson = new JSONObject(json.getString("data"));
                                        List<CpJobInfo> objs = JsonUtils.parseList(dataJson.getString("job_list"), new CpJobInfo());
                                        // A non-empty page is appended and its last job's updated
                                        // time becomes the next cursor: if the page ends with a
                                        // job updated at 1650, the next pull-up sends 1650.
                                        if (objs.size() > 0) {
                                            jobs.addAll(objs);
                                            lastUpdatedTime = objs.get(objs.size() - 1).getUpdated_time();
                                            jobAdapter.notifyDataSetChanged();
                                            emptyView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty page with nothing listed yet means there
                                            // are no results, so the empty view replaces the list.
                                            // An empty page after earlier pages only reports that
                                            // there is no more data.
                                            if (jobs.size() == 0) {
                                                //显示空布局
                                                emptyView.setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.GONE);
                                                emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关工作");
                                            } else {
                                                ToastUtil.showToast(context, R.string.no_more_data);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showToast(context, json.getString("return_info"));
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showToast(context, "数据解析失败");
                                }
                                // Placed after the try so the pull gesture is finished on success,
                                // server error and parse error alike.
                                refreshView.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    //加载类别
    private void loadCategories(){
        // The map stays empty, so no city, type or cursor value is sent with this request.
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(
                params,
                "https://www.jobportal.example/API/index.php?r=job/indexData",
                new ResultCallback<String>() {
                    @Override
                    public void onFailure(final String code, final String message) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                refreshView.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int returnCode = json.getInt("return_code");
                                    if (returnCode == 1000) {
                                        JSONObject dataJson = new JSONObject(json.getString("data"));

                                        List<JobMore> objs = JsonUtils.parseList(dataJson.getString("cate_list"), new JobMore());
                                        // A successful reply replaces the whole category list
                                        // instead of appending, so repeated first-page loads do
                                        // not pile up duplicates.
                                        cates.clear();
                                        cates.addAll(objs);
                                        cateAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showToast(context, json.getString("return_info"));
                                    }
                                } catch (Exception e) {

                                }
                                // Also closes the refresh indicator, since this request is sent
                                // alongside every first-page job load. A parse error above is
                                // dropped without a toast, unlike in loadJobs.
                                refreshView.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    /**
     * 供点击事件调用
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search://搜索
                startActivity(new Intent(context, JobSearchActivity.class));
                break;
            case R.id.iv_my://我的
                startActivity(new Intent(context, MyActivity.class));
                break;
            case R.id.btn_butie: //补贴
                startActivity(new Intent(context, JobButieActivity.class));
                break;
            case R.id.ll_foreign: //海外就业
                startActivity(new Intent(context, JobForeignPageActivity.class));
                break;
            case R.id.ll_student: //任务
                startActivity(new Intent(context, TaskIndexActivity.class));
                break;
            case R.id.rl_select_city://选择城市
                // Started through the host activity, so the result arrives in the activity's
                // onActivityResult with REQUEST_CITY, not in this fragment.
                getActivity().startActivityForResult(new Intent(context, CityChooseActivity.class)
                                .putExtra("is_show_country", true),
                        REQUEST_CITY);
                break;
            case R.id.rl_select_type://选择工种
                showTypeDialog();
                break;
            case R.id.rl_learn://小课堂
                String jobLearn = "http://www.jobportal.example/u.php/Web/joblearn/job";
                // Title and address are handed to Navigator.openTokenWebPage, which opens the
                // page.
                Navigator.openTokenWebPage(context, "优工宝求职小课堂", jobLearn);
                break;
            case R.id.btn_fake:
                String jobFake = "http://www.jobportal.example/u.php/Index/index/jobNotFake";
                Navigator.openTokenWebPage(context, "不虚招声明", jobFake);
                break;
            case R.id.ll_entry://职场经纪人介绍
                String content = "优工宝职场经纪人有着丰富的厂区经验，可以根据您的自身情况挑选最适合、最能赚到钱的工作，添加职场经纪人微信，一对一为您服务";
                // Shows the assistant dialog with the fixed introduction text built above.
                new AssistantDialog(context, content).show();
                break;
        }
    }
}
