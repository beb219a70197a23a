/*
 * Searches job posts by keyword within a chosen city, offering hot-word tags and pull-up paging.
 * On creation the city comes from AppSettings and the hot words are loaded; each word becomes a
 * tag that fills the input and starts a search. startSearch validates the input, clears the
 * results, resets the paging cursor lastUpdatedTime and calls fetchJobs. fetchJobs posts the
 * keyword, city and cursor, appends the returned page, and moves the cursor to the last job's
 * updated_time, so each pull-up fetches the next page. Choosing a different city saves it and
 * reruns the current keyword; tapping a result opens the detail screen.
 */
package com.evtavia.mobile.activity.jober;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CircleJoberAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.bean.JoberJob;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JoberSearchActivity extends MainActivity2 implements View.OnClickListener
{
    public Context context;
    public TextView cityNameView; // 城市名称
    public LinearLayout tagLayout; // 标签布局
    public LinearLayout emptyLayout; // 空视图扩展
    public EditText searchInput; // 搜索框
    public TextView searchButton; // 搜索按钮
    public PullToRefreshScrollView refreshLayout; // 下拉刷新布局
    public ExpandableHeightListView resultList; // 内推岗位列表
    public PageEmptyView emptyView; // 空视图
    public TagFlowLayout tagFlow; // 标签内容

    /**
     * Both defaults are replaced in initViews by the values saved in AppSettings.
     */
    public String cityCode = "0512"; // 城市代号
    public String cityName = "苏州"; // 城市名称
    /**
     * Empty until the first valid search. The pull-up handler and the city-change handler both
     * check it, so neither requests anything before a search has been made.
     */
    public String keyword = ""; // 搜索关键词
    /**
     * Paging cursor. 0 asks for the first page; after each non-empty page it holds the
     * updated_time of the last job in jobs, and that value is sent with the next request.
     */
    public int lastUpdatedTime; // 最后刷新时间
    public List<JoberJob> jobs = new ArrayList<>(); // 岗位列表
    public CircleJoberAdapter jobAdapter; // 内推列表适配器
    /**
     * Kept in a field so the tag click listener can map a tag position back to its word.
     */
    public String[] hotWords; // 热词

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jober_search);
        initViews();
        // Hot words are requested once per creation; the tag area is shown only when they arrive.
        loadHotWords();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * 按岗位搜索
     */
    public static void loadJobs(JoberSearchActivity activity)
    {
        activity.fetchJobs();
    }

    /**
     * 触发搜索动作
     */
    public static void triggerSearch(JoberSearchActivity activity)
    {
        activity.startSearch();
    }

    /**
     * 按搜索词搜索岗位
     */
    private void fetchJobs()
    {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("keyword", keyword);
        paramsMap.put("city_code", cityCode);
        // For example, if the last job of the previous page has updated_time 5000, the next
        // pull-up sends last_updated_time=5000.
        paramsMap.put("last_updated_time", "" + lastUpdatedTime);
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(paramsMap, "https://www.jobsite.example/API/index.php?r=jober/jobSearch", new ResultCallback<String>()
        {
            @Override
            public void onFailure(String code, final String message)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showMessage(context, message);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
            @Override
            public void onSuccess(final String result)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            final JSONObject resJson = new JSONObject(result);
                            if(resJson.getInt("return_code") == 1000)
                            {
                                JSONObject data = new JSONObject(resJson.getString("data"));
                                // The hot-word tags are hidden on any successful response, even
                                // one that returns no jobs.
                                tagLayout.setVisibility(View.GONE);
                                List<JoberJob> list = JsonUtils.parseList(data.getString("job_list"), new JoberJob());
                                // Pages are appended, not swapped in; startSearch and the city
                                // change clear jobs first, so a new search never mixes with an old
                                // one.
                                if(list.size() > 0){
                                    jobs.addAll(list);
                                    jobAdapter.notifyDataSetChanged();
                                    emptyLayout.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    lastUpdatedTime = jobs.get(jobs.size()-1).getUpdated_time();
                                }
                                // 没有找到内推岗位，展示空视图
                                if(jobs.size() == 0){
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    resultList.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "未搜索此关键词内推岗位");
                                }
                            }else{
                                ToastUtil.showMessage(context, resJson.getString("return_info"));
                            }
                        }catch(Exception e){
                        }
                        // Stops the pull-up spinner on every path after parsing, including parse
                        // errors.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 搜索
     */
    private void startSearch()
    {
        // Two checks in order: empty input shows the first toast, then input shorter than two
        // characters shows the second. "a" is rejected and "ab" passes; spaces count as
        // characters.
        if(searchInput.getText().toString().isEmpty()){
            ToastUtil.showMessage(context, "请填写搜索内容");
            return;
        }
        if(searchInput.getText().toString().length() < 2){
            ToastUtil.showMessage(context, "搜索内容至少为两个字符");
            return;
        }
        keyword = searchInput.getText().toString();
        // Clearing the list and resetting the cursor before fetching makes the request ask for the
        // first page of the new keyword.
        jobs.clear();
        jobAdapter.notifyDataSetChanged();
        lastUpdatedTime = 0;
        fetchJobs();
    }

    /**
     * 加载热门搜索关键词
     */
    private void loadHotWords()
    {
        // Sent with no parameters; the response's "words" value is a single comma-separated
        // string.
        Map<String, String> paramsMap = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(paramsMap, "https://www.jobsite.example/API/index.php?r=jober/jobSearchWords", new ResultCallback<String>()
        {
            @Override
            public void onFailure(String code, final String message)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showMessage(context, message);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
            @Override
            public void onSuccess(final String result)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            final JSONObject resJson = new JSONObject(result);
                            if(resJson.getInt("return_code") == 1000)
                            {
                                JSONObject data = new JSONObject(resJson.getString("data"));
                                String value = data.getString("words");
                                // Each comma-separated piece becomes one tag, in the order the
                                // server sends them.
                                hotWords = value.split(",");
                                tagFlow.setAdapter(new TagAdapter<String>(hotWords)
                                {
                                    @Override
                                    public View getView(FlowLayout parent, int position, String value)
                                    {
                                        TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.item_search_tag_jober, tagFlow, false);
                                        textView.setText(value);
                                        return textView;
                                    }
                                });
                                tagFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
                                {
                                    @Override
                                    public boolean onTagClick(View view, int position, FlowLayout parent)
                                    {
                                        // Puts the word in the input with the cursor at the end,
                                        // then runs the same startSearch checks, so a
                                        // one-character word would be rejected like typed input.
                                        searchInput.setText(hotWords[position]);
                                        searchInput.setSelection(searchInput.length());
                                        triggerSearch(JoberSearchActivity.this);
                                        return false;
                                    }
                                });
                                // The tag area becomes visible only after the adapter and click
                                // listener are in place; when return_code is not 1000, nothing is
                                // shown and no toast appears.
                                tagLayout.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception e){
                        }
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        context = this;
        // init must come before getInstance; the city code and name come from the saved settings.
        AppSettings.init(context);
        cityCode = AppSettings.getInstance().getCityCode();
        cityName = AppSettings.getInstance().getCityName();
        searchInput = (EditText)findViewById(R.id.et_search);
        searchButton = (TextView)findViewById(R.id.tv_search);
        emptyView = (PageEmptyView)findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
        resultList = (ExpandableHeightListView)findViewById(R.id.list_view);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        cityNameView = (TextView)findViewById(R.id.tv_city_name);
        cityNameView.setText(cityName);
        tagLayout = (LinearLayout)findViewById(R.id.ll_tag);
        resultList.setExpanded(true);
        searchButton.setOnClickListener(this);

        // Only pulling from the end triggers loading; the pull-down handler is empty.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // Before the first search the keyword is empty, so a pull-up just ends the spinner
                // without sending a request.
                if(!keyword.isEmpty()) loadJobs(JoberSearchActivity.this);
                else refreshLayout.onRefreshComplete();
            }
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
            }
        });
        jobAdapter = new CircleJoberAdapter(context, jobs);
        jobAdapter.enableCircleName();
        resultList.setAdapter(jobAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // jobs is the same list the adapter shows, so position indexes it directly; the
                // detail screen receives the jober_uid, not a job id.
                startActivity(new Intent(context, JoberDetailActivity.class).putExtra("jober_uid", jobs.get(position).getJober_uid()));
            }
        });
        // 设置软键盘搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // The keyboard's search key goes through the same startSearch validation as the
                // search button.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    triggerSearch(JoberSearchActivity.this);
                    return true;
                }
                return false;
            }
        });
        searchInput.requestFocus();
        // 注册选择城市单击事件
        findViewById(R.id.rl_city).setOnClickListener(this);
        // loadHotWords is called after initViews returns, so tagFlow is set before the hot-word
        // callback uses it.
        tagFlow = (TagFlowLayout)findViewById(R.id.tl_tag);
    }

    /**
     * 接收页面回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                // Matches the request code used when onClick opens the city picker.
                case 11005: // 城市选择
                    // Picking the same city does nothing, which avoids a needless save and search.
                    if(cityCode.equals(data.getStringExtra("city_code")))
                        break;
                    cityName = data.getStringExtra("city_name");
                    cityCode = data.getStringExtra("city_code");
                    cityNameView.setText(cityName);
                    // 保存城市选择信息
                    AppSettings.getInstance().setCityCode(cityCode);
                    AppSettings.getInstance().setCityName(cityName);
                    // 已有搜索关键词，则重新搜索一次
                    if(!keyword.equals("")){
                        jobs.clear();
                        jobAdapter.notifyDataSetChanged();
                        lastUpdatedTime = 0;
                        fetchJobs();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.rl_city: // 城市选择
                // Opens the city picker with request code 11005, which onActivityResult handles.
                startActivityForResult(new Intent(context, CityChooseActivity.class).putExtra("is_show_country", false), 11005);
                break;
            case R.id.tv_search: // 搜索
                startSearch();
                break;
        }
    }
}
