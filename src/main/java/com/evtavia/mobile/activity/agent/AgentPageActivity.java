/*
 * Shows one agent's profile page: name, avatar, intro texts, video thumbnail, a job-type grid,
 * client scores and a contact QR image. All of it comes from a single page request that onCreate
 * issues after initViews has set context. On return code 1000, loadAgentPage stores agentInfo,
 * jobTypes and meitiInfo, calls bindViews and replaces the score list. It then either shows the
 * returned QR url or, when that is empty, runs contactAgent and then fetchWeChatQrCode to get one.
 * onClick routes taps to dialogs, other agent screens, the video player, a complaint or
 * agent-change request, or a download of the QR image that opens it and launches the scanner
 * component; each server callback goes through runOnUiThread before it touches views.
 */
package com.evtavia.mobile.activity.agent;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.AgentPageTypeAdapter;
import app.adapter.AgentScoreAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.ui.dialog.AgentContactDialog;
import app.ui.dialog.EditTextDialog;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;
import app.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.AgentInfo;
import com.evtavia.mobile.bean.AgentMeiti;
import com.evtavia.mobile.bean.AgentScore;
import com.evtavia.mobile.view.CircleImageView;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AgentPageActivity extends MainActivity2 implements View.OnClickListener {

    public ExpandableHeightListView commentList;
    public AgentScoreAdapter scoreAdapter;
    /**
     * Shared with scoreAdapter; loadAgentPage refills this instance in place and then notifies the
     * adapter.
     */
    public List<AgentScore> scores = new ArrayList<>();
    public CircleImageView avatarView;
    public TextView nameView, introView, descView, durationView, scoreView, desc2View, desc3View, uidView;
    public ImageView videoView, imageView;
    public ExpandGridView jobTypeGrid;
    public TextView scoreMoreView;
    /**
     * Null until the page response is parsed; bindViews and contactAgent read it, and the video
     * click tests it first.
     */
    public AgentInfo agentInfo;
    /**
     * Null until the page response arrives; bindViews and the two account-dialog clicks test it
     * before use.
     */
    public AgentMeiti meitiInfo;
    /**
     * Starts empty and is set from the page response or from fetchWeChatQrCode; it is both the
     * image source in loadQrImage and the url the download button fetches.
     */
    public String weixinUrl = "";
    /**
     * Comma-separated text from the job_type field, which bindViews splits into grid cells.
     */
    public String jobTypes = "";
    public Context context;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_page);
        initViews();
        // Must follow initViews, because the request's ApiClient and the later toasts and image
        // loads use the context field that initViews assigns.
        loadAgentPage();
    }

    private void initViews() {
        context = this;
        avatarView = findViewById(R.id.iv_agent);
        nameView = findViewById(R.id.tv_name);
        introView = findViewById(R.id.tv_agent_intro);
        descView = findViewById(R.id.tv_agent_desc);
        durationView = findViewById(R.id.tv_duration);
        videoView = findViewById(R.id.iv_video);
        scoreView = findViewById(R.id.txt_score);
        imageView = findViewById(R.id.iv_img);
        desc2View = findViewById(R.id.tv_agent_desc2);
        desc3View = findViewById(R.id.tv_agent_desc3);
        jobTypeGrid = findViewById(R.id.lv_job_type);
        uidView = findViewById(R.id.tv_uid);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.rl_video).setOnClickListener(this);
        findViewById(R.id.tv_score_more).setOnClickListener(this);
        findViewById(R.id.btn_sue).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        commentList = findViewById(R.id.comment_list);
        scoreMoreView = findViewById(R.id.tv_score_more);
        ToastUtil.underlineText(scoreMoreView);
        scoreMoreView.setOnClickListener(this);
        scoreAdapter = new AgentScoreAdapter(this, scores);
        commentList.setExpanded(true);
        commentList.setAdapter(scoreAdapter);
        findViewById(R.id.rl_douyin).setOnClickListener(this);
        findViewById(R.id.rl_kuaishou).setOnClickListener(this);
    }

    private void loadAgentPage() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.jobs-app.example/API/index.php?r=agent/page", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only code 1000 counts as success; any other code shows the server's
                            // return_info text.
                            if (object.getInt("return_code") == 1000) {
                                JSONObject dataObject = new JSONObject(object.getString("data"));
                                agentInfo = JsonUtils.parseObject(dataObject.getString("info"), new AgentInfo());
                                jobTypes = dataObject.getString("job_type");
                                meitiInfo = JsonUtils.parseObject(dataObject.getString("meiti_info"), new AgentMeiti());
                                // The intro and count fields are read and bindViews runs inside
                                // the try. A missing field or a non-numeric video duration
                                // therefore throws here, skips the score-list and QR steps, and
                                // ends in the parse-failure toast.
                                bindViews(dataObject.getString("intro1"),
                                        dataObject.getString("intro2"),
                                        dataObject.getString("intro3"),
                                        dataObject.getString("intro4"),
                                        dataObject.getInt("score_count"),
                                        dataObject.getInt("can_change"));
                                List<AgentScore> scoreList = JsonUtils.parseList(dataObject.getString("score_list"), new AgentScore());
                                scores.clear();
                                // There is no size check, so an empty score_list clears the scores
                                // on screen.
                                scores.addAll(scoreList);
                                scoreAdapter.notifyDataSetChanged();
                                weixinUrl = dataObject.getString("weixin_url");
                                // An empty weixin_url means no QR url came back. contactAgent is
                                // called first, and the url is asked for again only after it
                                // succeeds.
                                if (!StringUtils.isEmpty(weixinUrl)) {
                                    loadQrImage();
                                } else {
                                    contactAgent();
                                }
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "数据解析失败");
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, error);
                    }
                });
            }
        });
    }

    /**
     * Reads agentInfo, meitiInfo and jobTypes, so it must run after loadAgentPage has assigned
     * them, as its only caller does.
     */
    private void bindViews(String intro1, String intro2, String intro3, String intro4, int scoreCount,  int canChange) {
        nameView.setText(agentInfo.getNickname());
        introView.setText(intro1);
        descView.setText(intro2);
        desc2View.setText(intro3);
        desc3View.setText(intro4);
        Glide.with(context).load(ImageUrls.smallThumbUrl(agentInfo.getAvatar_url())).into(avatarView);
        // Long.valueOf parses the duration text as a decimal number and throws
        // NumberFormatException for empty or non-numeric text; the caller's catch turns that into
        // the parse-failure toast.
        String durationText = VideoUtils.formatDuration(Long.valueOf(agentInfo.getVideo_duration()));
        durationView.setText(durationText);
        Glide.with(context).load(ImageUrls.plainUrl(agentInfo.getVideo_img_url())).into(videoView);
        // The count is appended inside the heading's parentheses, so a scoreCount of 12 shows as
        // the heading followed by （12）.
        scoreView.setText("客户评价（" + scoreCount + "）");
        uidView.setText("工号：" + agentInfo.getIdentifier());
        // The change button is only ever made visible here, never hidden, so for any canChange
        // other than 1 it keeps its layout default.
        if (canChange == 1) {
            findViewById(R.id.btn_change).setVisibility(View.VISIBLE);
        }
        // The media section is shown only when meitiInfo exists and its is_open flag is exactly 1.
        if (null != meitiInfo && meitiInfo.getIs_open() == 1) {
            findViewById(R.id.tv_agent_meiti).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_meiti).setVisibility(View.VISIBLE);
        }
        // For "a,b,c" the adapter gets three strings; an empty jobTypes still splits into one
        // empty string, so the adapter receives an array of length one.
        String[] types = jobTypes.split(",");
        AgentPageTypeAdapter adapter = new AgentPageTypeAdapter(context, types);
        jobTypeGrid.setAdapter(adapter);
    }

    /**
     * Posts the agent's uid and the current user's uid from the application's user info. Only on
     * success does it go on to fetchWeChatQrCode; a failure ends the chain, with nothing shown.
     */
    private void contactAgent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("agent_uid", agentInfo.getUid() + "");
        params.put("uid", YMApplication.getInstance().getUserInfo().getUid() + "");
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.jobs-app.example/weworkapi/api/program/ContactMe.php", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchWeChatQrCode();
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, String error) {

            }
        });
    }

    /**
     * Sends no parameters and ignores the outcome; it is called only from the completed(task) download
     * callback.
     */
    private void reportAgentClick() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.jobs-app.example/API/index.php?r=job/agentClick", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

            }
            @Override
            public void onFailure(String errorCode, String error) {

            }
        });
    }

    /**
     * Sends no parameters. On code 1000 the returned weixin_url replaces the field, but the image
     * is loaded only when the new value is non-empty.
     */
    private void fetchWeChatQrCode() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiService = new ApiClient(context);
        apiService.postUrl(params, "https://www.jobs-app.example/API/index.php?r=agent/wxQrCode", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("return_code") == 1000) {
                                JSONObject dataObject = new JSONObject(object.getString("data"));
                                weixinUrl = dataObject.getString("weixin_url");
                                if (!StringUtils.isEmpty(weixinUrl)) {
                                    loadQrImage();
                                }
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "数据解析失败");
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, msg);
                    }
                });
            }
        });
    }

    private void loadQrImage() {
        // The url is handed to Glide as stored, without the ImageUrls wrapping used for the avatar
        // and video images.
        Glide.with(context).load(weixinUrl).into(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on the clicked view's id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.rl_douyin:
                // A tap before the page has loaded, while meitiInfo is still null, does nothing.
                if (meitiInfo == null) break;
                AgentContactDialog douyinDialog = new AgentContactDialog(this, "抖音号", meitiInfo.getDouyin_account());
                douyinDialog.show();
                break;
            case R.id.rl_kuaishou:
                if (meitiInfo == null) break;
                AgentContactDialog shipinDialog = new AgentContactDialog(this, "微信视频号", meitiInfo.getShipin_account());
                shipinDialog.show();
                break;
            case R.id.btn_comment:
                startActivity(new Intent(this, AgentCommentActivity.class));
                break;
            case R.id.btn_download:
                // Downloads whatever weixinUrl holds at tap time, as last set by loadAgentPage or
                // fetchWeChatQrCode.
                downloadImage(weixinUrl);
                break;
            case R.id.rl_video:
                if (agentInfo == null) break;
                // The stored video url goes through ImageUrls.staticUrl before the player receives
                // it.
                Navigator.openVideoPlayer(context, ImageUrls.staticUrl(agentInfo.getVideo_url()));
                break;
            case R.id.tv_score_more:
                startActivity(new Intent(this, AgentScoreActivity.class));
                break;
            case R.id.btn_sue:
                // Confirmed text goes to submitComplaint, which rejects empty input before sending
                // any request; cancel does nothing.
                final EditTextDialog dialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        submitComplaint(inputText);
                    }
                    @Override
                    public void onCancel() { }
                });
                dialog.setContentText("请填写并提交投诉内容，优职通官方随后会跟进处理", 0);
                dialog.setTitleText("投诉经纪人", 0);
                dialog.show();
                break;
            case R.id.btn_change:
                final EditTextDialog changeDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        // The entered identifier goes to submitIdentifierChange, which also
                        // rejects empty input locally.
                        submitIdentifierChange(inputText);
                    }
                    @Override
                    public void onCancel() { }
                });
                changeDialog.setContentText("请填写要更换经纪人的工号，只支持自主更换一次", 0);
                changeDialog.setTitleText("更换经纪人", 0);
                changeDialog.setLineCount(1);
                // The keyboard offers digits for the identifier, on a single line.
                changeDialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                changeDialog.show();
                break;
        }
    }

    /**
     * Starts the launcher activity of the component named here in a new task, with the
     * scanner-shortcut extra set. If no such activity exists, the exception is caught and the
     * method returns quietly.
     */
    private void openWeChatScan() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            context.startActivity(intent);
            // Reached only after startActivity returns normally, so the toast does not appear when
            // the target activity is absent.
            ToastUtil.showToast(context, "已跳转至微信扫一扫");
        } catch (ActivityNotFoundException e) {

        }
    }

    //下载图片
    private void downloadImage(String imageUrl) {
        showProgress("下载中......");
        // The current time in milliseconds as the file name gives each tap its own file unless two
        // taps fall in the same millisecond.
        final String path = AppConfig.cachePath + "/" + System.currentTimeMillis() + ".png";

        // The progress shown above is dismissed only in the error(task, Throwable) and completed(task)
        // callbacks; every other callback is left empty.
        FileDownloader.getImpl().create(imageUrl)
            .setPath(path)
            .setListener(new FileDownloadListener() {
                @Override
                public void blockComplete(BaseDownloadTask task) {

                }

                @Override
                public void retry(BaseDownloadTask task, Throwable e, int retryCount, int tag) {

                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    ToastUtil.showToast(context, "下载失败~");
                    dismissProgress();
                }

                @Override
                public void paused(BaseDownloadTask task, int downloadSize, int tag) {

                }

                @Override
                public void connected(BaseDownloadTask task, String eTag, boolean isAcceptRanges, int downloadSize, int tag) {

                }

                @Override
                public void pending(BaseDownloadTask task, int progress, int type) {

                }

                @Override
                public void progress(BaseDownloadTask task, int progress, int totalSize) {

                }

                @Override
                public void completed(BaseDownloadTask task) {
                    // On success the scanner is launched first, then the saved file at path is
                    // opened, the progress is hidden and the click report is sent.
                    openWeChatScan();
                    FileOpener.openFile(context, path);
                    dismissProgress();
                    reportAgentClick();
                }

                @Override
                public void warn(BaseDownloadTask task) {

                }
            })
            .start();
    }

    /**
     * Posts the text as content. Code 1000 shows a confirmation toast, another code shows
     * return_info, and a response that fails to parse shows nothing.
     */
    private void submitComplaint(String inputText) {
        if (StringUtils.isEmpty(inputText)) {
            ToastUtil.showToast(context, "投诉内容不可以为空");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(this);
        params.put("content", inputText + "");
        apiService.postUrl(params, "https://www.jobs-app.example/API/index.php?r=agent/complain", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "提交成功");
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, msg);
                    }
                });
            }
        });
    }

    /**
     * Posts the identifier. On code 1000 it starts a fresh AgentPageActivity and finishes this
     * one, so the page is rebuilt from a new page request.
     */
    private void submitIdentifierChange(String identifier) {
        if (StringUtils.isEmpty(identifier)) {
            ToastUtil.showToast(context, "经纪人工号不能为空");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(this);
        params.put("identifier", identifier);
        apiService.postUrl(params, "https://www.jobs-app.example/API/index.php?r=agent/change", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "更换完成");
                                startActivity(new Intent(context, AgentPageActivity.class));
                                // finish runs after startActivity, so the new page replaces this
                                // one instead of stacking on top of it.
                                finish();
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, msg);
                    }
                });
            }
        });
    }
}
