/*
 * Shows an agent's profile page and its contact QR code. onCreateView binds the views and posts to
 * the agent page endpoint. A successful response fills agentInfo, agentMeiti, jobType, canChange,
 * scores and weixinUrl, which fillInfo and the click handlers then read. If no QR image URL comes
 * back, contactAgent posts a contact request and then loadWeixinQrCode fetches the URL. Each
 * network callback moves its work to the UI thread through the host activity and returns early
 * once the fragment is detached; static one-line forwarders let anonymous callbacks reach the
 * private instance methods.
 */
package app.ui.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.AgentPageTypeAdapter;
import app.adapter.AgentScoreAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;
import app.util.VideoUtils;
import app.ui.dialog.AgentContactDialog;
import app.ui.dialog.AgentMoreDialog;
import app.ui.dialog.EditTextDialog;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentCommentActivity;
import com.evtavia.mobile.activity.agent.AgentScoreActivity;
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

/**
 * Acts as the click listener for every clickable view wired in bindViews, so all taps pass through
 * the view-id switch in onClick.
 */
public class AgentFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until a load succeeds; fillInfo shows the media section only when this is
     * non-null and its is_open value is 1.
     */
    public AgentMeiti agentMeiti;
    /**
     * Comma-separated job types from the last load; fillInfo splits it into grid cells.
     */
    public String jobType = "";
    /**
     * URL of the QR image, empty until a load returns one. It is set by loadAgentInfo or
     * loadWeixinQrCode, and read by showQrImage and the download button.
     */
    public String weixinUrl = "";
    /**
     * Target view that showQrImage loads the QR image into.
     */
    public ImageView image;

    /**
     * Adds nothing to the default; the status bar is styled in bindViews and onHiddenChanged
     * instead.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set to the host activity in bindViews; every ApiClient, toast, Glide and dialog call uses
     * it, so nothing may run before bindViews.
     */
    public Context context;
    public CircleImageView avatar;
    public TextView nameText;
    public TextView changeButton;
    public TextView meitiText;
    public LinearLayout meitiLayout;
    public TextView desc2Text;
    public TextView desc3Text;
    public TextView introText;
    public TextView descText;
    public PullToRefreshScrollView scrollView;
    public TextView durationText;
    public TextView uidText;
    public ImageView videoImage;
    public TextView scoreText;
    public LinearLayout videoLayout;

    public LinearLayout changeLayout;

    public ExpandableHeightListView commentList;

    /**
     * Null until the first successful load; fillInfo, contactAgent and the video click all
     * dereference it.
     */
    public AgentInfo agentInfo;
    /**
     * The adapter holds this same list instance, so reloads must clear and refill it in place
     * rather than assign a new list.
     */
    public List<AgentScore> scores = new ArrayList<>();
    public AgentScoreAdapter adapter;

    /**
     * Value 1 shows the change controls and enables the change action in the more-menu; any other
     * value hides them.
     */
    public int canChange;

    public TextView scoreMoreView;

    /**
     * Created lazily by showProgress and reset to null by dismissProgress, so each download after
     * a dismiss gets a new dialog.
     */
    public ProgressDialog progressDialog = null;

    public ExpandGridView jobTypeGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main_agent, container, false);
        bindViews(view);
        // Must follow bindViews: the response handler writes into the bound views and uses
        // context.
        loadAgentInfo();
        return view;
    }

    private void bindViews(View view){
        // Captured before any adapter, ApiClient or Glide call, since all of them take this
        // context.
        context = getActivity();

        avatar = (CircleImageView) view.findViewById(R.id.iv_agent);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        changeButton = (TextView) view.findViewById(R.id.btn_change);
        meitiText = (TextView) view.findViewById(R.id.tv_agent_meiti);
        desc2Text = (TextView) view.findViewById(R.id.tv_agent_desc2);
        desc3Text = (TextView) view.findViewById(R.id.tv_agent_desc3);
        meitiLayout = (LinearLayout) view.findViewById(R.id.ll_meiti);
        videoLayout = (LinearLayout) view.findViewById(R.id.ll_video);
        introText = (TextView) view.findViewById(R.id.tv_agent_intro);
        descText = (TextView) view.findViewById(R.id.tv_agent_desc);
        durationText = (TextView) view.findViewById(R.id.tv_duration);
        videoImage = (ImageView) view.findViewById(R.id.iv_video);
        scoreText = (TextView) view.findViewById(R.id.txt_score);
        image = (ImageView) view.findViewById(R.id.iv_img);
        uidText = (TextView) view.findViewById(R.id.tv_uid);
        changeLayout = (LinearLayout) view.findViewById(R.id.ll_change);

        changeLayout.setOnClickListener(this);
        view.findViewById(R.id.btn_download).setOnClickListener(this);
        view.findViewById(R.id.rl_video).setOnClickListener(this);
        view.findViewById(R.id.tv_score_more).setOnClickListener(this);
        view.findViewById(R.id.btn_sue).setOnClickListener(this);
        view.findViewById(R.id.btn_change).setOnClickListener(this);
        view.findViewById(R.id.btn_comment).setOnClickListener(this);
        view.findViewById(R.id.iv_more).setOnClickListener(this);

        commentList=(ExpandableHeightListView) view.findViewById(R.id.comment_list);
        scoreMoreView = (TextView) view.findViewById(R.id.tv_score_more);
        ToastUtil.applyStyle(scoreMoreView);
        scoreMoreView.setOnClickListener(this);
        jobTypeGrid = (ExpandGridView) view.findViewById(R.id.lv_job_type);

        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        // Pull-from-start limits the gesture to pulling down, the only direction whose handler
        // reloads.
        scrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        // Only onPullDownToRefresh reloads the page; onPullUpToRefresh does nothing.
        scrollView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ScrollView> refreshView) {
                refreshAgentInfo(AgentFragment.this);
            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // The adapter reads scores directly, so the in-place refill in loadAgentInfo plus
        // notifyDataSetChanged is enough to update the list.
        adapter = new AgentScoreAdapter(context, scores);
        commentList.setExpanded(true);
        commentList.setAdapter(adapter);

        view.findViewById(R.id.rl_douyin).setOnClickListener(this);
        view.findViewById(R.id.rl_kuaishou).setOnClickListener(this);

        // Applied once the views are bound; the override of onHiddenChanged(boolean) reapplies it when the
        // fragment is shown again.
        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    private void loadAgentInfo(){
        // The page request carries no fields of its own.
        HashMap<String, String> data=new HashMap<>();
        ApiService apiService = new ApiClient(context);
        String url = "https://www.api-host.example/API/index.php?r=agent/page";
        apiService.postUrl(data, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // getActivity returns null once the fragment is detached; returning here skips all
                // view updates for a late response.
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                // All view updates in the response run on the UI thread, posted through the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json=new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            // Only return_code 1000 takes the parsing branch; any other code shows
                            // the server's return_info as a toast.
                            if(return_code==1000){
                                // The data field holds a JSON string, so it is parsed a second
                                // time to reach the nested fields.
                                JSONObject infoJson = new JSONObject(json.getString("data"));
                                String  infoString = infoJson.getString("info");
                                agentInfo = JsonUtils.parseObject(infoString, new AgentInfo());

                                String meiti = infoJson.getString("meiti_info");
                                agentMeiti = JsonUtils.parseObject(meiti, new AgentMeiti());

                                jobType = infoJson.getString("job_type");
                                canChange = infoJson.getInt("can_change");

                                String intro1 = infoJson.getString("intro1");
                                String intro2 = infoJson.getString("intro2");
                                String intro3 = infoJson.getString("intro3");
                                String intro4 = infoJson.getString("intro4");
                                int score = infoJson.getInt("score_count");
                                // fillInfo reads agentInfo, agentMeiti and jobType, so it must
                                // come after they are assigned above.
                                fillInfo(intro1, intro2, intro3, intro4, score, infoJson.getInt("can_change"));

                                String scorelist = infoJson.getString("score_list");
                                List<AgentScore> list = JsonUtils.parseList(scorelist, new AgentScore());
                                // Cleared and refilled in place because the adapter holds this
                                // list instance.
                                scores.clear();
                                scores.addAll(list);
                                adapter.notifyDataSetChanged();

                                weixinUrl = infoJson.getString("weixin_url");
                                // A non-empty URL is shown at once; an empty one starts the
                                // contactAgent request chain, which ends in loadWeixinQrCode.
                                if(!StringUtils.isEmpty(weixinUrl)){
                                    showQrCode(AgentFragment.this);
                                } else {
                                    contactAgent();
                                }


                            }else{
                                ToastUtil.show(context, json.getString("return_info"));
                            }
                        }catch (Exception e){

                        }

                        // Runs after the try block whether or not parsing threw. A missing key or
                        // a bad video duration skips the rest of the success branch, but the
                        // refresh spinner still stops.
                        scrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String message) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                        // Also ends the pull-to-refresh animation on failure, so the spinner never
                        // stays visible.
                        scrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Requires agentInfo to be set; it is called only from loadAgentInfo after agentInfo is
     * parsed.
     */
    private void fillInfo(String intro1, String intro2, String intro3, String intro4, int score, int canChange){
        nameText.setText(agentInfo.getNickname());
        introText.setText(intro1);
        descText.setText(intro2);
        desc2Text.setText(intro3);
        desc3Text.setText(intro4);
        com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(agentInfo.getAvatar_url())).into(avatar);
        // An empty video image URL hides the whole video section; otherwise the duration string
        // must be numeric. Long.valueOf throws on a non-numeric value, and loadAgentInfo's catch
        // then skips everything after fillInfo.
        if(agentInfo.getVideo_img_url().equals("")){
            videoLayout.setVisibility(View.GONE);
        }else{
            videoLayout.setVisibility(View.VISIBLE);

            long duration = Long.valueOf(agentInfo.getVideo_duration());
            durationText.setText(VideoUtils.formatDuration(duration));
            com.bumptech.glide.Glide.with(context).load(ImageUrls.plainUrl(agentInfo.getVideo_img_url())).into(videoImage);
        }
        // Puts the count inside full-width parentheses after the label, e.g. 12 renders as the
        // label followed by （12）.
        scoreText.setText("客户评价（"+score+"）");
        uidText.setText("工号："+agentInfo.getIdentifier());

        // Uses the parameter, which loadAgentInfo reads from the same can_change key as the field.
        if(canChange == 1){
            changeButton.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.VISIBLE);
        }else{
            changeButton.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
        }

        if(agentMeiti!=null && agentMeiti.getIs_open() == 1){
            meitiText.setVisibility(View.VISIBLE);
            meitiLayout.setVisibility(View.VISIBLE);
        } else {
            meitiText.setVisibility(View.GONE);
            meitiLayout.setVisibility(View.GONE);
        }

        // Splitting "a,b" gives two cells; an empty jobType gives one empty cell, because split
        // returns the input itself when it has no comma.
        String[] job_types = jobType.split(",");
        AgentPageTypeAdapter typeAdapter = new AgentPageTypeAdapter(context,job_types);
        jobTypeGrid.setAdapter(typeAdapter);


    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; btn_change and ll_change share one case, so both
        // open the same dialog.
        switch (view.getId()){
            case R.id.btn_download:
                // Uses whatever weixinUrl holds at tap time, which is empty until a load or QR
                // fetch has set it.
                downloadImage(weixinUrl);
                break;

            case R.id.rl_video:
                // agentInfo is set only by a successful loadAgentInfo, so this click does nothing
                // until a load has completed.
                if(agentInfo != null){
                    Navigator.openVideoPlayer(context, ImageUrls.staticUrl(agentInfo.getVideo_url()));
                }
                break;

            case R.id.btn_change:
            case R.id.ll_change:
                openChangeDialog(this);
                break;

            case R.id.btn_sue:
                openComplainDialog(this);
                break;

            case R.id.btn_comment:
                startActivity(new Intent(context, AgentCommentActivity.class));
                break;

            case R.id.tv_score_more:
                startActivity(new Intent(context, AgentScoreActivity.class));
                break;

            case R.id.iv_more:
                showMoreMenu();
                break;

            case R.id.rl_douyin:
                // Reads the account from the last loaded agentMeiti and shows it in a contact
                // dialog with this label.
                new AgentContactDialog(context, "抖音号", agentMeiti.getDouyin_account()).show();
                break;

            case R.id.rl_kuaishou:
                new AgentContactDialog(context, "微信视频号", agentMeiti.getShipin_account()).show();
                break;
        }
    }

    private void showQrImage(){
        // Loads weixinUrl as-is; unlike the avatar and video image, it goes through no ImageUrls
        // conversion.
        com.bumptech.glide.Glide.with(context).load(weixinUrl).into(image);
    }

    // No QR code yet: report the contact request, then fetch the QR code
    private void contactAgent(){
        HashMap<String, String> data=new HashMap<>();
        // Sends both the agent's uid and the signed-in user's uid; agentInfo is set here because
        // this runs only after a successful page load.
        data.put("agent_uid", ""+agentInfo.getUid());
        data.put("uid", ""+ YMApplication.getInstance().getUserInfo().getUid());

        ApiService apiService = new ApiClient(context);
        String url = "https://www.api-host.example/weworkapi/api/program/ContactMe.php";
        apiService.postUrl(data, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response body is not inspected; any success moves on to fetching the
                        // QR code URL.
                        openWeixinQr(AgentFragment.this);
                    }
                });
            }

            // A failure is dropped silently, so the QR image stays empty until the next reload.
            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * Static forwarder so anonymous callbacks can reach the private showQrImage through an
     * explicit fragment reference.
     */
    public static void showQrCode(AgentFragment agentFragment){
        agentFragment.showQrImage();
    }

    private void downloadImage(String imageUrl){
        showProgress("下载中......");
        // Each download gets its own file under the cache path, named from the current millisecond
        // count plus .png.
        final String imagePath=AppConfig.cachePath+"/"+System.currentTimeMillis()+".png";

        // Of all the listener callbacks, only completed and error act; the others are empty.
        com.liulishuo.filedownloader.FileDownloader.getImpl().create(imageUrl).setPath(imagePath).setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
            @Override
            public void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {

            }

            @Override
            public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int progress, int total) {

            }

            @Override
            public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

            }

            @Override
            public void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String text, boolean flag, int progress, int total) {

            }

            @Override
            public void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int progress, int total) {

            }

            @Override
            public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int progress, int total) {

            }

            @Override
            public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                // On success it launches the scanner screen, opens the saved image through
                // FileOpener, closes the progress dialog and reports the click, in that order.
                openWechat(AgentFragment.this);
                FileOpener.open(context, imagePath);
                dismissProgress();
                reportClick(AgentFragment.this);
            }

            @Override
            public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                // Failure only closes the dialog and shows a toast; no click is reported.
                ToastUtil.show(context, "下载失败~");
                dismissProgress();
            }

            @Override
            public void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e, int retry, int progress) {

            }
        }).start();
    }

    public static void openWechat(AgentFragment agentFragment){
        agentFragment.openWechatScan();
    }

    private void reportAgentClick(){
        // Posts an empty body and ignores both the result and any failure.
        HashMap<String,String> data=new HashMap<>();
        ApiService apiService = new ApiClient(context);
        String url = "https://www.api-host.example/API/index.php?r=job/agentClick";
        apiService.postUrl(data, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * Static forwarder called from the download listener once the image has been saved.
     */
    public static void reportClick(AgentFragment agentFragment){
        agentFragment.reportAgentClick();
    }

    public static void openWeixinQr(AgentFragment agentFragment){
        agentFragment.loadWeixinQrCode();
    }

    private void loadWeixinQrCode(){
        HashMap<String,String> data=new HashMap<>();
        ApiService apiService = new ApiClient(context);
        String url = "https://www.api-host.example/API/index.php?r=agent/wxQrCode";
        apiService.postUrl(data, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json=new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            // Shows the image only when a non-empty URL comes back; this path does
                            // not fall back to contactAgent, so the request chain cannot repeat.
                            if(return_code==1000){
                                JSONObject infoJson = new JSONObject(json.getString("data"));

                                weixinUrl = infoJson.getString("weixin_url");

                                if(!StringUtils.isEmpty(weixinUrl)){
                                    showQrCode(AgentFragment.this);
                                }


                            }else{
                                ToastUtil.show(context, json.getString("return_info"));
                            }
                        }catch (Exception e){
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                    }
                });
            }
        });
    }

    private void openWechatScan(){
        try {
            // Builds a launcher-style intent for a fixed external app component, with an extra
            // that opens its scanner shortcut.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is added because the activity is started from context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
            // The toast shows only if startActivity did not throw.
            ToastUtil.show(context, "已跳转至微信扫一扫");
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    public void showProgress(String message) {
        // An empty or null message means no dialog is shown at all.
        if(TextUtils.isEmpty(message))
            return;
        // The message is set only when the dialog is created; a reused dialog keeps its first
        // message.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(message);
        }
        // Exceptions from show() are ignored, so the download still starts even if the dialog
        // cannot appear.
        try {
            progressDialog.show();
        } catch(Exception e) {
        }
    }

    /**
     * Safe to call with no dialog showing; nothing happens when progressDialog is null.
     */
    public void dismissProgress() {
        if(progressDialog != null) {
            try{
                progressDialog.dismiss();
            }catch(Exception e){

            }finally {
                // Nulled in finally, even when dismiss throws, so the next showProgress builds a
                // new dialog.
                progressDialog = null;
            }
        }
    }

    public static void openComplainDialog(AgentFragment agentFragment){
        agentFragment.showComplainDialog();

    }

    private void showComplainDialog(){
        // The entered text goes to submitComplainFrom on confirm; cancel does nothing.
        EditTextDialog dialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {

            @Override
            public void onConfirm(String text) {
                submitComplainFrom(AgentFragment.this, text);

            }

            @Override
            public void onCancel() {

            }
        });
        // Sets the hint text and the title of the complaint dialog, both made visible.
        dialog.setContentText("请填写并提交投诉内容，示例平台官方随后会跟进处理", View.VISIBLE);
        dialog.setTitleText("投诉经纪人", View.VISIBLE);

        dialog.show();
    }

    public static void submitComplainFrom(AgentFragment agent, String text) {
        agent.submitComplain(text);
    }

    private void submitComplain(String text){
        // Empty text shows a toast and sends no request.
        if(StringUtils.isEmpty(text)) {
            ToastUtil.show(context, "投诉内容不可以为空");
            return;
        }
        HashMap<String, String> data=new HashMap<>();
        ApiService apiService = new ApiClient(context);
        String url = "https://www.api-host.example/API/index.php?r=agent/complain";
        // The string concatenation turns a null text into the literal "null", but the empty check
        // above runs first.
        data.put("content", ""+text);
        apiService.postUrl(data, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json=new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            // Only 1000 counts as success; other codes show the server's
                            // return_info.
                            if(return_code==1000){
                                ToastUtil.show(context, "提交成功");
                            }else{
                                ToastUtil.show(context, json.getString("return_info"));
                            }
                        }catch (Exception e){

                        }

                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                    }
                });
            }
        });

    }

    public static void openChangeDialog(AgentFragment agent) {
        agent.showChangeDialog();
    }

    private void showChangeDialog(){
        // The confirmed agent number goes to submitChangeFrom; cancel does nothing.
        EditTextDialog dialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {

            @Override
            public void onConfirm(String text) {
                submitChangeFrom(AgentFragment.this, text);

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setContentText("请填写要更换经纪人的工号，只支持自主更换一次", View.VISIBLE);
        dialog.setTitleText("更换经纪人", View.VISIBLE);
        // Single-line, number-only input, since the agent number is numeric.
        dialog.setLineCount(1);
        dialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.show();

    }

    public static void submitChangeFrom(AgentFragment agent, String text) {
        agent.submitChange(text);
    }

    private void submitChange(String text){
        // An empty agent number shows a toast and sends no request.
        if(StringUtils.isEmpty(text)) {
            ToastUtil.show(context, "经纪人工号不能为空");
            return;
        }
        HashMap<String, String> data=new HashMap<>();
        ApiService apiService = new ApiClient(context);
        String url = "https://www.api-host.example/API/index.php?r=agent/change";
        // The entered agent number is sent under the identifier key.
        data.put("identifier", text);
        apiService.postUrl(data, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json=new JSONObject(response);
                            int return_code = json.getInt("return_code");
                            if(return_code==1000){
                                ToastUtil.show(context, "更改成功");
                                // A successful change reloads the whole page, so the new agent and
                                // the updated can_change value take effect.
                                refreshAgentInfo(AgentFragment.this);
                            }else{
                                ToastUtil.show(context, json.getString("return_info"));
                            }
                        }catch (Exception e){

                        }

                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                final android.app.Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                    }
                });
            }
        });

    }

    /**
     * Shared by the pull-down refresh and a successful change to rerun the full page load.
     */
    public static void refreshAgentInfo(AgentFragment agent) {
        agent.loadAgentInfo();
    }

    private void showMoreMenu(){
        // canChange is passed as a boolean, so only the value 1 enables the change option in the
        // menu.
        AgentMoreDialog dialog = new AgentMoreDialog(context, canChange == 1, new AgentMoreDialog.MoreActionListener() {
            @Override
            public void onComment() {
                // The menu actions open the same screens and dialogs as the matching buttons in
                // onClick.
                startActivity(new Intent(context, AgentCommentActivity.class));
            }

            @Override
            public void onChange() {
                openChangeDialog(AgentFragment.this);
            }

            @Override
            public void onComplain() {
                openComplainDialog(AgentFragment.this);
            }
        });
        dialog.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reapplies the status bar style each time the fragment is shown again after being hidden.
        if(!hidden){
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }

    /**
     * Adds nothing beyond the default; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
