/*
 * Searches for entries by keyword and shows the results page by page in a pull-to-refresh list.
 * search() reads the field and starts over when the text differs from the last keyword. It posts
 * keyword and last_id, then appends the parsed CpJoining items to joiningList, the list
 * JoiningAdapter draws, and moves lastId to the weight of the last item received. The search
 * button, the keyboard's search action and a pull up all call search(); a pull down clears the
 * list first. Tapping a row opens JoiningDetailActivity with that row's jid, and each result path
 * of a request stops the refresh indicator.
 */
package com.evtavia.mobile.activity.joining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.JoiningAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJoining;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 进厂搜索页
 */
public class JoiningSearchActivity extends MainActivity2 implements View.OnClickListener {

    public PullToRefreshScrollView refreshScrollView;
    public ExpandableHeightListView listView;

    public Context context;

    public EditText searchEdit;
    public TextView searchButton;
    public PageEmptyView emptyView;

    public JoiningAdapter adapter;
    /**
     * JoiningAdapter is built on this same list object, so code here changes it in place and then
     * calls notifyDataSetChanged; row clicks index into it by position.
     */
    public List<CpJoining> joiningList = new ArrayList<CpJoining>();


    /**
     * Sent as last_id with every request: the weight of the last result shown. A new keyword and the
     * refresh callback onPullDownToRefresh() reset it to 0 together with the list.
     */
    public int lastId = 0;
    /**
     * Last non-empty text sent; search() compares the field against it to choose between starting
     * over and fetching the next page with the current lastId.
     */
    public String keyword = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joining_search);
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 执行搜索的方法
     */
    private void search() {
        String content = searchEdit.getText().toString();
        // An empty field sends nothing, but the pull-to-refresh indicator still has to be stopped
        // here or it would keep spinning after a pull.
        if(content.equals("")) {
            refreshScrollView.onRefreshComplete();
            return;
        }

        // Example: with keyword "abc" and lastId 57, searching "abd" clears the list and sends
        // last_id 0, while searching "abc" again keeps 57 and appends the next page.
        if(keyword == null || keyword != null && !keyword.equals(content)) {
            keyword = content;
            joiningList.clear();
            lastId = 0;
        }

        //隐藏软键盘
        hideKeyboard();

        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", content);
        params.put("last_id", "" + lastId);

        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.app-service.example/API/index.php?r=joining/search", new ResultCallback<String>() {

            @Override
            public void onSuccess(final String response) {
                // The callback may arrive off the main thread, so the list, adapter and view
                // changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(response);
                            int code = result.getInt("return_code");
                            // Only return_code 1000 counts as success; any other code shows the
                            // server's return_info text as a toast.
                            if(code == 1000) {
                                JSONObject dataObj = new JSONObject(result.getString("data"));

                                String jsonStr = dataObj.getString("joining_list");
                                List<CpJoining> list = JsonUtils.parseList(jsonStr, new CpJoining());
                                // Three outcomes: new rows are appended; no rows with nothing
                                // shown yet gives the empty view; no rows after earlier pages only
                                // shows a no-more-data toast and keeps the list.
                                if(list.size() > 0) {
                                    joiningList.addAll(list);
                                    // Example: a page whose rows have weights 90, 80 and 70 leaves
                                    // lastId at 70 for the next request.
                                    lastId = list.get(list.size() - 1).getWeight();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                                else if(joiningList.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关项目");
                                }
                                else {
                                    ToastUtil.showToast(context, R.string.no_more_data);
                                }
                            }
                            else {
                                ToastUtil.showToast(context, result.getString("return_info"));
                            }
                        }
                        catch (Exception ex) {
                        }
                        // Runs after success, a server error code and a parse failure alike, so
                        // the indicator stops in each case.
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure leaves the list and lastId unchanged, so a later pull
                        // asks for the same page again.
                        ToastUtil.showToast(context, message);
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }
        });
    }


    private void initViews() {
        context = JoiningSearchActivity.this;

        AppSettings.init(context);

        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        searchButton.setOnClickListener(this);

        // BOTH enables pulling down and pulling up, and the two callbacks below give them
        // different meanings.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling up keeps the current lastId and so loads the next page for the same
                // text.
                search();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and redrawing before search() restarts the results from last_id 0 even
                // when the text has not changed.
                joiningList.clear();
                lastId = 0;
                adapter.notifyDataSetChanged();
                search();
            }
        });

        //注册列表点击项目的点击事件侦听器
        adapter = new JoiningAdapter(JoiningSearchActivity.this, joiningList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes joiningList directly, the same list the adapter draws.
                startActivity(new Intent(context, JoiningDetailActivity.class).putExtra(
                        "jid", joiningList.get(position).getJid()));
            }
        });

        //输入法搜索键触发搜索
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        searchEdit.requestFocus();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_search: search(); break;
            default: break;
        }
    }

}
