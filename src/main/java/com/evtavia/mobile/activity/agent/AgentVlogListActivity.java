/*
 * Shows a list of vlogs that is fully reloaded on every resume and on every pull-down. Adapter
 * callbacks let the user copy a vlog's page link to the clipboard or download all of its pictures.
 * Each picture is saved under AppConfig.cachePath and opened with FileOpener as soon as it
 * finishes. A shared counter, pendingDownloads, closes the progress dialog once every started
 * download has either completed or failed.
 */
package com.evtavia.mobile.activity.agent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.VlogAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.activity.MainActivity2;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpVlog;
import com.evtavia.mobile.bean.CpVlogPic;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AgentVlogListActivity extends MainActivity2 {
    /**
     * Shared with VlogAdapter; it is cleared and refilled in place on each successful load.
     */
    public List<CpVlog> vlogs = new ArrayList<>();
    public Context context;
    public PullToRefreshScrollView pullRefresh;
    public TextView titleView;
    public VlogAdapter adapter;
    public ExpandableHeightListView listView;
    public static final String TAG = "BreederApplyListActivity";

    private void loadVlogs(){
        HashMap<String, String> params = new HashMap<>();
        // Uses the context field, which initViews sets; the first call comes from onResume, which
        // runs after onCreate has set it.
        ApiClient client = new ApiClient(context);
        // No parameters are sent, so each call fetches the whole list with no paging.
        client.postUrl(params, "https://www.app.example/API/index.php?r=agent/vlogList", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int returnCode = jsonObject.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject resultObject = new JSONObject(jsonObject.getString("data"));
                                String vlogArr = resultObject.getString("vlog_list");
                                List<CpVlog> list = JsonUtils.parseList(vlogArr, new CpVlog());
                                // Clearing happens only after parseList succeeds, so a parse error
                                // keeps the old rows. An empty result leaves the list empty.
                                vlogs.clear();
                                if(list.size()>0){
                                    vlogs.addAll(list);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception ex) {
                        }
                        // Runs on every success path, including after a caught exception, so the
                        // pull indicator stops.
                        pullRefresh.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String statusCode, final String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, res);
                        pullRefresh.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Running number added to file names so that downloads started in the same millisecond get
     * different names. It grows with each call and is never reset.
     */
    private int downloadSeq;

    private void downloadFile(String url){
        //下载
        String[] arrName = url.split("\\.");
        // The extension is the last piece after splitting on dots: "abc.jpg" gives "jpg". The
        // current time in milliseconds plus a running number names the cached copy.
        String fileName = AppConfig.cachePath + "/" + System.currentTimeMillis() + "_" + (downloadSeq++) + "." + arrName[arrName.length - 1];
        // A final copy so the anonymous listener can open the file once it finishes.
        final String localPath = fileName;
        // The file is fetched from ImageUrls.originUrl(url), but its extension comes from the
        // unconverted url.
        FileDownloader.getImpl()
                .create(ImageUrls.originUrl(url))
                .setPath(fileName)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        // A failure also lowers the counter, so the dialog still closes when some
                        // pictures fail.
                        ToastUtil.showToast(context, "下载失败~");
                        pendingDownloads --;
                        if(pendingDownloads==0){
                            dismissProgress();
                        }
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        // Each file is opened as soon as it completes, without waiting for the
                        // others.
                        FileOpener.open(context, localPath);
                        pendingDownloads --;
                        if(pendingDownloads==0){
                            // The success toast shows once, when the last outstanding download
                            // completes; for example, with three pictures the completions bring
                            // the counter to 2, 1 and then 0. If the last one to finish fails,
                            // only the failure toast appears.
                            ToastUtil.showToast(context, "下载成功~");
                            dismissProgress();
                        }
                    }

                    // The remaining callbacks take no action; only error and completed change the
                    // counter.
                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, int offset, int total) {

                    }

                    @Override
                    public void connected(BaseDownloadTask task, String serverMD5, boolean isRangeSupport, int offset, int total) {

                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable t, int retry, int offset) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int offset, int total) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, int offset, int total) {

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    private void copyToClipboard(String copyStr){
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Builds a plain-text clip labelled "Label" and sets it as the primary clip.
        ClipData clipData = ClipData.newPlainText("Label", copyStr);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showToast(context, "复制成功");
    }

    private void initViews(){
        context = this;
        pullRefresh = findViewById(R.id.scroll_view);
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.lv_circle);
        listView.setExpanded(true);
        // Sends each row's copy and download actions back to this activity.
        adapter = new VlogAdapter(context, vlogs, new VlogAdapter.VlogActionListener() {
            @Override
            public void onCopy(String pageUrl) {
                copyToClipboard(pageUrl);
            }

            @Override
            public void onDownload(List<CpVlogPic> pics) {
                downloadPics(pics);
            }
        });
        listView.setAdapter(adapter);

        // Only pull-down is enabled; the pull-up handler below does nothing.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //刷新数据
                refresh(AgentVlogListActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlog_list);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the front, including the first time it is
        // shown after onCreate.
        loadVlogs();
    }

    /**
     * Number of downloads not yet finished. downloadPics sets it, and the error and completed
     * callbacks decrease it.
     */
    public int pendingDownloads;

    private void downloadPics(List<CpVlogPic> urls){
        // The counter is set to the full count before any download starts, so it reaches 0 only
        // after every picture has finished.
        pendingDownloads = urls.size();
        showProgress("下载中...");
        // Starts one download per picture; downloadFile gives each a unique file name.
        for(int i=0; i<urls.size(); i++){
            String url = urls.get(i).getUrl();
            downloadFile(url);
        }
    }

    /**
     * Static entry point that reloads the given activity's list.
     */
    public static void refresh(AgentVlogListActivity act){
        act.loadVlogs();
    }

    /**
     * Static entry point that starts the batch download on the given activity.
     */
    public static void startDownload(AgentVlogListActivity act, List<CpVlogPic> urls){
        act.downloadPics(urls);
    }

    /**
     * Static entry point that copies the link and shows the confirmation toast.
     */
    public static void copyLink(AgentVlogListActivity act, String pageUrl){
        act.copyToClipboard(pageUrl);
    }
}
