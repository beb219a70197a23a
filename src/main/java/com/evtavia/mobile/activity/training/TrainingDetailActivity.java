/*
 * Displays one training listing and lets the user consult, share and open its related post list.
 * The listing is chosen by the integer "tid" extra. initViews reads that id and wires the views
 * and listeners. loadDetail then posts the id to the server and, on the UI thread, stores the
 * training, detail rows, consult mode and share data before bindData copies them into views.
 * Pull-down refresh reruns loadDetail, and both the success and failure callbacks stop the refresh
 * indicator. A touch listener on the inner scroll view shows the full header once the content
 * scrolls past a fixed depth, and hides it again above that depth, keeping the status bar style in
 * step.
 */
package com.evtavia.mobile.activity.training;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.adapter.PetDetailAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.state.AppConfig;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ConsultDialog;
import app.ui.dialog.OptionDialog;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.company.CompanyPostActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.bean.CpTraining;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TrainingDetailActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;

    public TextView btnConsult;
    public PullToRefreshScrollView scrollWrap;

    public TextView tvTitle; // 名称

    /**
     * Null until the first successful detail load; onClick checks it before reading the title.
     */
    public CpTraining training;

    public ImageView ivImage; // 封面图

    public TextView tvTrainingFee; // 培训费用
    public TextView tvAskNum; // 参与学生数
    public TextView tvEmployInfo; // 介绍

    public RelativeLayout rlHeader; // 标题栏
    public RelativeLayout rlSimBack; //模拟返回按钮

    public TextView tvPayFee; // 缴费费用
    public TextView tvTrainTime; // 培训时间
    public TextView tvTrainNet; // 培训网址
    public TextView tvTrainCity; // 培训城市
    public TextView tvTrainDemand; // 择业要求

    public LinearLayout llEmploy;

    public ExpandableHeightListView lvDetail;
    public PetDetailAdapter detailAdapter;
    /**
     * Shared by reference with detailAdapter; loadDetail changes this same list in place so the
     * adapter sees the new rows.
     */
    public List<NodeDetail> detailList = new ArrayList<>();

    public ExpandableHeightListView lvPost;
    /**
     * Shared with postAdapter; the like callback and item clicks index into it by list position.
     */
    public List<ForumPost> postList = new ArrayList<>();
    public ForumPostAdapter postAdapter;
    public TextView btnPostCreate; // 发布
    public TextView tvPostMore; // 更多

    /**
     * Read from the "tid" extra in initViews, defaulting to 0 when absent; both requests send it
     * as the "tid" parameter.
     */
    public int trainingId; // 培训id

    /**
     * Consult mode from the server's "btn_click" field; it stays 0 until a load succeeds, and
     * onClick compares it with AppConfig.MODE_NONE to choose the dialog.
     */
    public int btnClick;
    /**
     * Stays null until a detail load supplies it, and share() does nothing while it is null.
     */
    public ShareBean shareBean;
    /**
     * Lets ScrollToggleListener act only when the threshold is crossed; starting true means the
     * first move past the threshold shows the header.
     */
    public boolean headerHidden = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_detail);

        // initViews must run first: it sets context and trainingId, which loadDetail sends, and
        // creates the adapters and scrollWrap that the response handler touches.
        initViews();
        loadDetail();
        // Starts in the collapsed-header status bar style, matching headerHidden's initial true.
        setStatusBarTheme(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called only after training has been parsed successfully, so training is non-null here.
     */
    private void bindData() {
        tvTitle.setText(training.getTitle());

        Glide.with(this).load(ImageUrls.url5v3(training.getCover_image())).into(ivImage);

        // The fee is prefixed with a yen sign, so a fee of 300 shows as ￥300.
        tvTrainingFee.setText("￥" + training.getTraining_fee());
        tvAskNum.setText("" + training.getApply_num());
        // loadDetail already updated detailList in place; this only redraws the rows.
        detailAdapter.notifyDataSetChanged();

        // The employment section is made visible only when the description is non-empty; nothing
        // in this method hides it.
        if (!StringUtils.isEmpty(training.getEmploy_des())) {
            llEmploy.setVisibility(View.VISIBLE);
            tvEmployInfo.setText(training.getEmploy_des());
        }
    }

    /**
     * Posts the training id to the apply endpoint and toasts the server's "return_info" whatever
     * its "return_code"; a reply that is not JSON or lacks that key produces no toast.
     */
    private void requestApply() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("tid", trainingId + "");
        ApiClient apiClient = new ApiClient(context);
        String action = "https://www.app-server.example/API/index.php?r=training/applyCreate";
        apiClient.postUrl(parameters, action, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // Toasts must be shown on the UI thread, so the reply is handled through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject res = new JSONObject(response);
                            String msg = res.getString("return_info");
                            ToastUtil.showToast(context, msg);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailure(String statusCode, final String msg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(context, msg);
                    }
                });
            }
        });
    }

    private void share() {
        if (shareBean != null) {
            new ShareHelper(this, shareBean).openShareBoard();
        }
    }

    /**
     * Posts the training id to the detail endpoint; a "return_code" of 1000 means success, and any
     * other code toasts "return_info".
     */
    private void loadDetail() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("tid", trainingId + "");
        ApiClient apiClient = new ApiClient(context);
        String action = "https://www.app-server.example/API/index.php?r=training/detail";
        apiClient.postUrl(parameters, action, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject res = new JSONObject(response);

                            int status = res.getInt("return_code");
                            if (status == 1000) {
                                // Reading data with getString and parsing it again accepts it
                                // whether it arrives as a nested object or as JSON text.
                                JSONObject data = new JSONObject(res.getString("data"));
                                training = JsonUtils.parseObject(data.getString("training_info"), new CpTraining());
                                List<NodeDetail> details = JsonUtils.parseList(data.getString("detail_list"), new NodeDetail());
                                // An empty detail_list leaves the previous rows in place, while a
                                // non-empty one replaces them entirely.
                                if (details.size() > 0) {
                                    detailList.clear();
                                    detailList.addAll(details);
                                }
                                // A missing key throws into the catch, so fields assigned before
                                // it keep their new values while bindData is skipped.
                                btnClick = data.getInt("btn_click");
                                shareBean = JsonUtils.parseObject(data.getString("share"), new ShareBean());
                                bindData();
                            } else {
                                String msg = res.getString("return_info");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {

                        }

                        // Runs after the success branch, the error-code branch and a parse failure
                        // alike, so the refresh indicator always stops.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String statusCode, final String msg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(context, msg);
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        context = this;
        // A missing extra gives 0, which is still sent as the tid parameter.
        trainingId = getIntent().getIntExtra("tid", 0);
        AppSettings.init(context);

        tvTitle = findViewById(R.id.tv_title);

        findViewById(R.id.btn_consult).setOnClickListener(this);

        ivImage = findViewById(R.id.iv_image);
        tvTrainingFee = findViewById(R.id.tv_training_fee);
        tvAskNum = findViewById(R.id.tv_ask_num);
        tvEmployInfo = findViewById(R.id.tv_employ_info);

        btnConsult = findViewById(R.id.btn_consult);

        scrollWrap = findViewById(R.id.scroll_wrap);
        // Only the pull-down gesture is enabled, and it reloads the detail without clearing any
        // list first.
        scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The listener goes on the inner ScrollView, because its scrollY drives header visibility.
        scrollWrap.getRefreshableView().setOnTouchListener(new ScrollToggleListener());
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadDetail();
            }
        });

        rlHeader = findViewById(R.id.rl_header);
        rlSimBack = findViewById(R.id.rl_sim_back);

        btnConsult.setOnClickListener(this);

        tvPayFee = findViewById(R.id.tv_training_fee);
        tvTrainTime = findViewById(R.id.tv_train_time);
        tvTrainNet = findViewById(R.id.tv_train_net);
        tvTrainCity = findViewById(R.id.tv_train_city);
        tvTrainDemand = findViewById(R.id.tv_train_demand);

        llEmploy = findViewById(R.id.ll_employ);

        lvDetail = findViewById(R.id.lv_detail);
        lvDetail.setExpanded(true);
        detailAdapter = new PetDetailAdapter(this, detailList, this);
        lvDetail.setAdapter(detailAdapter);

        tvPostMore = findViewById(R.id.tv_post_more);
        btnPostCreate = findViewById(R.id.btn_post_create);

        lvPost = findViewById(R.id.lv_post);
        lvPost.setExpanded(true);
        // The callback receives a position, the new like flag and the new like count, and writes
        // them into that post before redrawing; onValues(2, 1, 15) marks the third post liked with
        // 15 likes.
        postAdapter = new ForumPostAdapter(context, postList, false, new IntTripleCallback() {
            @Override
            public void onValues(int i, int isLike, int likeNum) {
                postList.get(i).setIs_like(isLike);
                postList.get(i).setLike_num(likeNum);
                postAdapter.notifyDataSetChanged();
            }
        });
        lvPost.setAdapter(postAdapter);
        lvPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked post's id is passed on as the "pid" extra.
                startActivity(new Intent(context, ForumPostInfoActivity.class).putExtra("pid", postList.get(position).getPid()));
            }
        });

        // setFlags replaces all paint flags with underline alone, which clears anti-aliasing, so
        // the next line turns it back on.
        btnPostCreate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnPostCreate.getPaint().setAntiAlias(true);
        btnPostCreate.setOnClickListener(this);

        tvPostMore.setOnClickListener(this);

        View shareBtn = findViewById(R.id.ll_share);
        shareBtn.setOnClickListener(this);
    }

    private void onApplyClick() {
        requestApply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_consult:
                // Before the detail loads, btnClick is 0, so which dialog appears then depends on
                // the value of AppConfig.MODE_NONE.
                if (btnClick == AppConfig.MODE_NONE) {
                    new AssistantDialog(context, "请在微信联系您的专属职场经纪人，咨询了解此就业班详情以及报名流程").show();
                } else {
                    new ConsultDialog(context, 2, trainingId, "就业班咨询/报名", "请填写您的联系手机号、微信以及称呼，此就业班负责工作人员会联系您", new DataCallback() {
                        @Override
                        public void onData(Object result) {

                        }
                    }).show();
                }
                break;
            case R.id.iv_more:
                // Choosing the single option in this dialog calls onApplyClick, which posts to the
                // apply endpoint and toasts the reply.
                OptionDialog.showOneItemMoreDialog(context, "投诉此条信息", new DataCallback() {
                    @Override
                    public void onData(Object result) {
                        onApplyClick();
                    }
                }).show();
                break;
            case R.id.tv_post_more:
            // These ids open the same post list for this training, where a post is published.
            case R.id.btn_post_create:
            case R.id.rl_dianping_top:
                // The target screen needs the training title, so these clicks do nothing until a
                // detail load has succeeded.
                if (training == null) {
                    break;
                }
                startActivity(new Intent(TrainingDetailActivity.this, CompanyPostActivity.class).putExtra("train_id", trainingId).putExtra("train_name", training.getTitle()));
                break;
            case R.id.ll_share:
                share();
                break;
        }
    }

    /**
     * Shows the header bar once the scroll position passes 200 dp, and hides it again above that
     * depth while showing the floating back control; only ACTION_MOVE events do anything.
     */
    public class ScrollToggleListener implements View.OnTouchListener {

        public ScrollToggleListener() {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 取到view当前拖到的位置
                    int pos = view.getScrollY();
                    // The threshold is 200 dp converted to pixels, so it covers the same physical
                    // distance at any screen density; at the top, scrollY is 0 and falls below it.
                    if (pos < DensityUtil.dip2px(context, 200)) {
                        // The flag limits each crossing to a single visibility change and status
                        // bar update instead of one on every move event.
                        if (!headerHidden) {
                            rlHeader.setVisibility(View.GONE);
                            rlSimBack.setVisibility(View.VISIBLE);
                            headerHidden = true;

                            setStatusBarTheme(false);
                        }
                    } else {
                        if (headerHidden) {
                            rlHeader.setVisibility(View.VISIBLE);
                            headerHidden = false;

                            setStatusBarTheme(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
            return false;
        }
    }

    /**
     * true sets a white status bar and passes true to ToastUtil.setStatusBarColor; false sets
     * #444444 and passes false. The header-shown state uses true.
     */
    private void setStatusBarTheme(boolean isDarkTheme) {
        if (isDarkTheme) {
            ToastUtil.setStatusBarColor(this, "#FFFFFF", true);
        } else {
            ToastUtil.setStatusBarColor(this, "#444444", false);
        }
    }

}
