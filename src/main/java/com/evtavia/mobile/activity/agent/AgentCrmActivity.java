/*
 * Shows a paged list of CRM records from the server, with pull-down reloading from the start and
 * pull-up appending the next page. Paging is driven by lastId: each non-empty page sets it to the
 * uid of its last record, and it is sent back as last_id on the next request. The list object
 * handed to the adapter is only changed in place and followed by notifyDataSetChanged. The
 * activity also has helpers that copy text to the clipboard and download a batch of pictures into
 * the cache folder, with a shared counter that decides when the progress dialog closes.
 */
package com.evtavia.mobile.activity.agent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.CrmAdapter;
import app.activity.MainActivity2;
import app.common.FileOpener;
import app.state.AppConfig;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentCrm;
import com.evtavia.mobile.bean.CpVlogPic;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AgentCrmActivity extends MainActivity2 {

    public static final String TAG = "AgentCrmActivity";

    public CrmAdapter adapter;

    public PullToRefreshScrollView refreshScroll;

    public Context context;

    public ExpandableHeightListView listView;

    /**
     * Read from the "source" intent extra (0 when absent) and sent unchanged with every list
     * request.
     */
    public int source;

    public TextView titleView;

    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the uid of the last record
     * received so far.
     */
    public int lastId;
    /**
     * Count of downloads started by downloadAll that have not yet finished. Both completed and
     * error count down, and progress dismissal runs only when it reaches 0.
     */
    public int pendingDownloads;

    /**
     * Passed to the adapter in initViews and afterwards only cleared or appended to in place, each
     * time followed by notifyDataSetChanged.
     */
    public List<AgentCrm> crmList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_crm_list);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page every time the activity comes to the front; onCreate loads
        // nothing, so this is also the first load.
        loadCrmList(true);
    }

    private void initViews() {
        context = this;
        source = this.getIntent().getIntExtra("source",0);
        refreshScroll = findViewById(R.id.scroll_view);
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.lv_circle);
        listView.setExpanded(true);
        adapter = new CrmAdapter(context,crmList);
        listView.setAdapter(adapter);

        // BOTH enables both gestures: pull-up passes false to append the next page, pull-down
        // passes true to start over.
        refreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //上拉
                loadCrmList(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉
                loadCrmList(true);
            }
        });
    }


    /**
     * Replaces the system clipboard's primary clip with plain text, then shows a confirmation
     * toast.
     */
    private void copyToClipboard(String copyText){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copyText);
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(context, "复制成功");
    }

    private void downloadAll(List<CpVlogPic> list){

        // The counter is set to the full total before any download starts, so callbacks from fast
        // downloads count down from the right number; e.g. 3 pictures gives 3, 2, 1, 0.
        pendingDownloads = list.size();
        showProgress("下载中...");
        for (int i=0;i<list.size();i++){
            CpVlogPic pic = list.get(i);
            // Each picture gets its own independent download task, and they may finish in any
            // order.
            downloadPic(pic.getUrl());
        }
    }

    private void downloadPic(String url){
        // The extension is the part after the last dot of the URL's file name, e.g. "photo.jpg"
        // gives "jpg". The file name is the current time in milliseconds, a random id and that
        // extension.
        String fileName = url.substring(url.lastIndexOf('/')+1);
        String ext = fileName.substring(fileName.lastIndexOf('.')+1);
        // The timestamp plus a random UUID keeps names distinct even when several downloads start
        // in the same millisecond. With no dot in the file name, lastIndexOf gives -1, so the
        // extension becomes the whole name, e.g. "photo" gives "photo".
        String path = AppConfig.cachePath+"/"+System.currentTimeMillis()+"_"+UUID.randomUUID()+"."+ext;

        // The request goes to ImageUrls.originUrl(url), while the extension above comes from the
        // URL as given.
        FileDownloader.getImpl().create(ImageUrls.originUrl(url))
                .setPath(path).setListener(new FileDownloadListener() {
                    @Override
                    public void started(BaseDownloadTask task) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        // The saved file's path is passed to FileOpener.scanFile once the download
                        // has completed.
                        FileOpener.scanFile(context,path);

                        // The success toast and the dismissal depend on which callback brings the
                        // count to 0: with 2 pictures where the first fails (failure toast, 1
                        // left) and the second completes, this branch shows success and dismisses.
                        pendingDownloads --;
                        if (pendingDownloads==0){
                            ToastUtil.show(context, "下载成功~");
                            dismissProgress();
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        // Each failed picture shows its own failure toast, and it counts down like
                        // a completed one so the dialog can still close.
                        ToastUtil.show(context, "下载失败~");
                        pendingDownloads --;
                        if (pendingDownloads==0){
                            dismissProgress();
                        }
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

                    }
                }).start();
    }

    /**
     * 加载CRM列表数据
     */
    private void loadCrmList(final boolean drop) {
        // When restarting, the cursor and the rows are cleared before the request, so old rows are
        // not shown while the first page loads.
        if (drop){
            lastId = 0;
            crmList.clear();
            adapter.notifyDataSetChanged();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id",""+lastId);
        params.put("source",""+source);
        new ApiClient(context).postUrl(params, "https://www.agent-app.example/API/index.php?r=crm/index", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errInfo) {
                // The callback's UI work is posted to the main thread with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errInfo);
                        // onRefreshComplete ends the pull indicator; it is called on both the
                        // failure and the success path.
                        refreshScroll.onRefreshComplete();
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
                            // Only return_code 1000 leads to parsing data; any other code shows
                            // the server's return_info text.
                            if (retCode==1000){
                                // getString returns the text of the nested "data" value, which is
                                // parsed again as an object.
                                JSONObject dataObj = new JSONObject(rootObj.getString("data"));
                                List<AgentCrm> receiverList = JsonUtils.parseList(dataObj.getString("user_list"), new AgentCrm());
                                // An empty page leaves lastId unchanged, so the next pull-up sends
                                // the same cursor again.
                                if (receiverList.size()>0){
                                    crmList.addAll(receiverList);
                                    // For example, if a page ends with uid 57, the next pull-up
                                    // sends last_id=57.
                                    lastId = receiverList.get(receiverList.size()-1).getUid();
                                    adapter.notifyDataSetChanged();
                                }
                                adapter.notifyDataSetChanged();

                            }else {
                                ToastUtil.show(context, rootObj.getString("return_info"));
                            }
                        }catch (Exception e){
                        }
                        // Placed after the try/catch so the refresh indicator stops even when
                        // parsing throws.
                        refreshScroll.onRefreshComplete();
                    }
                });

            }
        });
    }
}
