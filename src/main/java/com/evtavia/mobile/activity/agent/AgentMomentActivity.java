/*
 * Shows one moment, chosen by the "mid" intent extra, as its text plus a list of pictures in a
 * RecyclerView. loadMoment runs on create and on every pull-to-refresh, and load-more is turned
 * off. A non-empty picture list replaces the shown pictures. An empty one shows the empty view
 * when nothing is displayed yet, or a "no more data" toast when pictures are already shown. The
 * copy button copies the loaded moment's text, and the download button hands off to the adapter's
 * downloadAll.
 */
package com.evtavia.mobile.activity.agent;

import android.support.annotation.NonNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.adapter.AgentMomentAdapter;
import app.activity.MainActivity2;
import app.common.AppSettings;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMoment;
import com.evtavia.mobile.bean.CpMomentPic;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AgentMomentActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;

    public AgentMomentAdapter picAdapter;

    public RecyclerView recyclerView;

    public RefreshLayout refreshLayout;

    public PageEmptyView emptyView;
    public NestedScrollView nestedScroll;
    public TextView contentView;

    /**
     * Passed to the adapter in initViews and only cleared or refilled in place, each time followed
     * by notifyDataSetChanged.
     */
    public List<CpMomentPic> pics = new ArrayList<>();

    /**
     * Defaults to 0 when the extra is absent and is still sent as "mid".
     */
    public int momentId;

    /**
     * Null until the first successful load, which is why the copy button checks it.
     */
    public CpMoment moment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_moment);
        initViews();
        loadMoment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);
        momentId = this.getIntent().getIntExtra("mid",0);

        emptyView = findViewById(R.id.pg_view);
        nestedScroll = findViewById(R.id.scroll_wrap);
        contentView = findViewById(R.id.tv_text);
        nestedScroll.setNestedScrollingEnabled(true);

        picAdapter = new AgentMomentAdapter(this,pics);
        refreshLayout = (RefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        // With load-more disabled, only onRefresh below does any work.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadMoment();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {

            }
        });

        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(picAdapter);
    }

    /**
     * 复制文案
     */
    private void copyContent(String content){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(context, "复制成功");
    }

    /**
     * 下载图片
     */
    private void refreshPics(){
        // Delegates to the adapter, which works on the picture list it was given.
        picAdapter.downloadAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_download:
                //下载
                refreshPics();
                break;
            case R.id.btn_copy:
                //复制
                if (moment != null) copyContent(moment.getContent());
                break;
        }
    }

    private void loadMoment() {
        HashMap<String,String> params = new HashMap<>();
        // The moment id is posted as a string.
        params.put("mid",""+momentId);

        new ApiClient(context).postUrl(params, "https://www.agent-app.example/API/index.php?r=agent/momentDetail", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errInfo);
                        refreshLayout.finishRefresh();
                    }
                });
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rootObj = new JSONObject(json);
                            int retCode = rootObj.getInt("return_code");
                            if (retCode == 1000) {
                                JSONObject dataObj = new JSONObject(rootObj.getString("data"));
                                List<CpMomentPic> picList = JsonUtils.parseList(dataObj.getString("pic_list"), new CpMomentPic());
                                // The moment is parsed before the pictures are checked, so its
                                // text is shown whichever picture branch runs.
                                moment = JsonUtils.parseObject(dataObj.getString("moment"), new CpMoment());
                                // Three cases: new pictures replace the old ones; no pictures with
                                // none shown switches to the empty view; no pictures while old
                                // ones are shown keeps them and shows a toast.
                                if (picList.size()>0){
                                    pics.clear();
                                    pics.addAll(picList);
                                    picAdapter.notifyDataSetChanged();

                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }else if (pics.size()==0){
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "今日文案还未设置");
                                }else {
                                    ToastUtil.show(context, R.string.no_more_data);
                                }
                                contentView.setText(moment.getContent());
                            } else {
                                ToastUtil.show(context, rootObj.getString("return_info"));
                            }

                        }catch (Exception e){
                        }

                        // After the try/catch, so the refresh animation always finishes, even on a
                        // parse error.
                        refreshLayout.finishRefresh();
                    }
                });

            }
        });
    }
}
