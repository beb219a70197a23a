/*
 * Shows an agent's dashboard screen. On creation it binds the layout's views, registers this
 * activity as the click listener for every tappable item, then posts one request to the agent
 * index API and fills several dozen count views and two lists from the reply. Pulling the scroll
 * view either way reruns that same request through reload, and every response path ends the
 * refresh indicator. Taps are dispatched by view id in onClick: most open a titled page through
 * Navigator.openTokenWebPage, and a few start activities or show add dialogs whose callbacks bump
 * counters held locally. The loader and the click handlers share state through fields: the view
 * references, spreaderCount, taskPersonCount, deposit, and the lists that back the two adapters.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.AgentCommentAdapter;
import app.adapter.FeedAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.ui.dialog.SpreaderAddDialog;
import app.ui.dialog.TaskAddDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentComment;
import com.evtavia.mobile.bean.AgentFeed;
import com.evtavia.mobile.bean.ZsAgent;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own View.OnClickListener, so one onClick method handles every view registered in
 * initViews, telling them apart only by view id.
 */
public class AgentIndexActivityOld extends MainActivity2 implements View.OnClickListener {

    /**
     * Set in initViews and null before it runs, so nothing that reads it may run earlier in
     * onCreate.
     */
    public Context context;
    /**
     * Overwritten from the agent record on each successful load and left as an empty string until
     * then, so it is never null.
     */
    public String deposit = "";
    /**
     * Passed when the withdraw screen is started and checked in onActivityResult, so that only
     * that screen's result changes the withdraw label.
     */
    public static final int REQUEST_CODE_WITHDRAW = 1001;

    /**
     * Wraps the whole page, and every load path calls its onRefreshComplete so the pull indicator
     * stops once a reply or a failure arrives.
     */
    public PullToRefreshScrollView refreshLayout;
    public TextView incomeTotalView;
    public TextView withdrawView;

    public TextView jobpartCountView;
    public TextView taskCountView;
    public TextView spreaderCountView;
    public TextView taskPersonCountView;
    /**
     * Local copy of the spreader total. showAgent sets it from the server and the add-spreader
     * dialog callback increments it, so the view can change without a reload.
     */
    public int spreaderCount;
    /**
     * Works the same way as spreaderCount, but for the task-person total and the add-task dialog.
     */
    public int taskPersonCount;

    public TextView regCountView;
    public TextView regContinueView;
    public TextView regUnhandleView;
    public TextView regWxView;

    public TextView clueCountView;
    public TextView clueContinueView;
    public TextView clueUnhandleView;
    public TextView clueWxView;
    public TextView clueAddButton;

    public TextView resumeCountView;
    public TextView resumeContinueView;
    public TextView resumeUnhandleView;
    public TextView resumeWxView;
    public TextView resumeAddButton;

    public TextView platformCountView;
    public TextView businessCountView;
    public TextView interviewCountView;
    public TextView interviewAllCountView;
    public TextView interviewServCountView;
    public TextView interviewServAllCountView;
    public TextView jobEnrollCountView;
    public TextView jobEnrollAllCountView;
    public TextView jobEnrollServCountView;
    public TextView jobEnrollServAllCountView;
    public TextView balanceLogButton;
    public TextView balanceWithdrawButton;
    public TextView withdrawLogButton;
    public TextView balanceYueLogButton;
    public TextView feedAllButton;
    public TextView commentAllButton;

    public TextView wxCustomerCountView;
    public TextView wxBindCountView;
    public TextView wxUnbindCountView;
    public TextView wxDeleteCountView;
    public TextView wxChatCountView;
    public TextView wxMessageCountView;
    public TextView agentStatusView;
    public TextView levelSCountView;
    public TextView levelACountView;
    public TextView levelBCountView;
    public TextView levelCCountView;
    public TextView output1CountView;
    public TextView output100CountView;
    public TextView output500CountView;
    public TextView output2000CountView;


    /**
     * Expands to show all feed rows; its contents come from feedList through feedAdapter.
     */
    public ExpandableHeightListView feedListView;
    public FeedAdapter feedAdapter;
    /**
     * Owned jointly with feedAdapter, which is built around this same instance. A load must clear
     * and refill it in place, because assigning a new list would leave the adapter showing the old
     * one.
     */
    public List<AgentFeed> feedList = new ArrayList<>();

    public ExpandableHeightListView commentListView;
    public AgentCommentAdapter commentAdapter;
    /**
     * Backs commentAdapter the same way feedList backs feedAdapter, so it too is only ever
     * refilled in place.
     */
    public List<AgentComment> commentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, and setContentView must run before initViews, because
        // every findViewById there looks in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_index_old);
        // initViews has to finish before loadAgentIndex, because the load callbacks touch
        // refreshLayout, context and both adapters, which are all null until this call assigns
        // them.
        initViews();
        loadAgentIndex();
    }

    @Override
    public void onResume() {
        // Does nothing beyond the framework call, so coming back to this screen keeps the figures
        // from the last load until the user pulls to refresh.
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the withdraw screen returns RESULT_OK. It writes a fixed zero-amount
        // label without asking the server, and the next load replaces that text with the format
        // built in showAgent.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_WITHDRAW){
            withdrawView.setText("【可提现 0 元】");
        }
    }

    /**
     * Looks up every view this screen reads or writes, styles the link-like buttons, and registers
     * click and refresh listeners. Any id it looks up must exist in the layout, or the following
     * call on that view fails with a NullPointerException.
     */
    private void initViews(){
        // context is assigned first because onClick and both API callbacks pass it to Navigator,
        // ApiClient and ToastUtil.
        context = this;

        balanceLogButton = (TextView) findViewById(R.id.btn_log_balance);
        balanceWithdrawButton = (TextView) findViewById(R.id.btn_balance_ti);
        withdrawLogButton = (TextView) findViewById(R.id.btn_log_withdraw);
        balanceYueLogButton = (TextView) findViewById(R.id.btn_log_yue);

        incomeTotalView = (TextView) findViewById(R.id.tv_balance);

        regCountView = (TextView) findViewById(R.id.tv_reg_num);
        regContinueView = (TextView) findViewById(R.id.tv_reg_continue_num);
        regUnhandleView = (TextView) findViewById(R.id.tv_reg_unhandle_num);
        regWxView= (TextView) findViewById(R.id.tv_reg_wx_num);

        clueCountView = (TextView) findViewById(R.id.tv_clue_num);
        clueContinueView = (TextView)findViewById(R.id.tv_clue_continue_num);
        clueUnhandleView = (TextView)findViewById(R.id.tv_clue_unhandle_num);
        clueAddButton = (TextView)findViewById(R.id.btn_clue_add);
        // Only the clue add button is wired through its field here; the resume add button is
        // registered further down by looking up its id again.
        clueAddButton.setOnClickListener(this);
        clueWxView = (TextView)findViewById(R.id.tv_clue_wx_num);

        resumeCountView = (TextView)findViewById(R.id.tv_resume_num);
        resumeContinueView = (TextView)findViewById(R.id.tv_resume_continue_num);
        resumeUnhandleView = (TextView)findViewById(R.id.tv_resume_unhandle_num);
        resumeWxView = (TextView)findViewById(R.id.tv_resume_wx_num);
        resumeAddButton = (TextView)findViewById(R.id.btn_resume_add);

        jobpartCountView = (TextView) findViewById(R.id.tv_enroll_num);
        taskCountView = (TextView) findViewById(R.id.tv_task_num);
        spreaderCountView = (TextView) findViewById(R.id.tv_spreader_num);
        withdrawView = (TextView) findViewById(R.id.tv_withdraw);
        taskPersonCountView= (TextView) findViewById(R.id.tv_task_person_num);

        platformCountView = (TextView) findViewById(R.id.tv_platform_num);
        businessCountView = (TextView) findViewById(R.id.tv_business_num);
        wxCustomerCountView = (TextView) findViewById(R.id.tv_wx_customer_num);
        wxBindCountView= (TextView) findViewById(R.id.tv_wx_bind_num);
        wxUnbindCountView= (TextView) findViewById(R.id.tv_wx_unbind_num);
        wxChatCountView= (TextView) findViewById(R.id.tv_wx_chat_num);
        wxMessageCountView= (TextView) findViewById(R.id.tv_wx_message_num);
        wxDeleteCountView = (TextView) findViewById(R.id.tv_wx_delete_num);
        agentStatusView = (TextView) findViewById(R.id.tv_agent_status);

        interviewCountView = (TextView) findViewById(R.id.tv_interview_num);
        interviewAllCountView = (TextView) findViewById(R.id.tv_interview_all_num);
        jobEnrollCountView = (TextView) findViewById(R.id.tv_jobEnroll_num);
        jobEnrollAllCountView = (TextView) findViewById(R.id.tv_jobEnroll_all_num);
        interviewServCountView = (TextView) findViewById(R.id.tv_interview_serv_num);
        interviewServAllCountView = (TextView) findViewById(R.id.tv_interview_serv_all_num);
        jobEnrollServCountView = (TextView) findViewById(R.id.tv_jobEnroll_serv_num);
        jobEnrollServAllCountView = (TextView) findViewById(R.id.tv_jobEnroll_serv_all_num);

        levelSCountView = (TextView) findViewById(R.id.tv_level_s_num);
        levelACountView = (TextView) findViewById(R.id.tv_level_a_num);
        levelBCountView = (TextView) findViewById(R.id.tv_level_b_num);
        levelCCountView = (TextView) findViewById(R.id.tv_level_c_num);
        output1CountView = (TextView) findViewById(R.id.tv_output_1_num);
        output100CountView = (TextView) findViewById(R.id.tv_output_100_num);
        output500CountView = (TextView) findViewById(R.id.tv_output_500_num);
        output2000CountView = (TextView) findViewById(R.id.tv_output_2000_num);

        feedAllButton = (TextView)findViewById(R.id.btn_feed_all);
        ToastUtil.applyTextStyle(feedAllButton);
        feedAllButton.setOnClickListener(this);

        commentAllButton = (TextView)findViewById(R.id.btn_comment_all);
        ToastUtil.applyTextStyle(commentAllButton);
        commentAllButton.setOnClickListener(this);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // Mode.BOTH turns on both pull directions. Both callbacks below make the same full reload,
        // so pulling up fetches the whole page again and adds nothing to the lists.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Goes through the static reload helper with the outer instance, because this is
                // inside an anonymous listener.
                reload(AgentIndexActivityOld.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reload(AgentIndexActivityOld.this);
            }
        });


        // 下划线
        balanceLogButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Paint.setFlags replaces the whole flag set instead of adding to it, so the underline
        // call clears anti-aliasing, and this line switches it back on. The same pair is repeated
        // for each of the four link buttons below.
        balanceLogButton.getPaint().setAntiAlias(true);
        balanceLogButton.setOnClickListener(this);
        // 下划线
        balanceWithdrawButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        balanceWithdrawButton.getPaint().setAntiAlias(true);
        balanceWithdrawButton.setOnClickListener(this);
        // 下划线
        withdrawLogButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        withdrawLogButton.getPaint().setAntiAlias(true);
        withdrawLogButton.setOnClickListener(this);
        // 下划线
        balanceYueLogButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        balanceYueLogButton.getPaint().setAntiAlias(true);
        balanceYueLogButton.setOnClickListener(this);

        feedListView= (ExpandableHeightListView) findViewById(R.id.list_view);
        feedListView.setExpanded(true);
        // The adapter receives feedList itself, so loadAgentIndex refreshes the rows by changing
        // that list and then calling notifyDataSetChanged.
        feedAdapter = new FeedAdapter(AgentIndexActivityOld.this, feedList);
        // 分配一个数据对象
        feedListView.setAdapter(feedAdapter);

        commentListView= (ExpandableHeightListView) findViewById(R.id.comment_list);
        commentListView.setExpanded(true);
        // Works like the feed adapter: commentList is shared and is changed in place on each load.
        commentAdapter = new AgentCommentAdapter(AgentIndexActivityOld.this, commentList);
        // 分配一个数据对象
        commentListView.setAdapter(commentAdapter);

        // Every id registered from here on needs a matching case in onClick. An id with no case
        // reaches the empty default branch, and tapping it does nothing.
        findViewById(R.id.rl_enroll_num).setOnClickListener(this);
        findViewById(R.id.rl_task_num).setOnClickListener(this);
        findViewById(R.id.rl_reg_unhandle).setOnClickListener(this);
        findViewById(R.id.rl_rec_num).setOnClickListener(this);
        findViewById(R.id.rl_reg_continue).setOnClickListener(this);
        findViewById(R.id.rl_reg_wx).setOnClickListener(this);
        findViewById(R.id.rl_clue_unhandle).setOnClickListener(this);
        findViewById(R.id.rl_clue_num).setOnClickListener(this);
        findViewById(R.id.rl_clue_continue).setOnClickListener(this);
        findViewById(R.id.rl_clue_wx).setOnClickListener(this);
        findViewById(R.id.rl_resume_unhandle).setOnClickListener(this);
        findViewById(R.id.rl_resume_num).setOnClickListener(this);
        findViewById(R.id.rl_resume_continue).setOnClickListener(this);
        findViewById(R.id.rl_resume_wx).setOnClickListener(this);
        // This finds the same view that resumeAddButton already holds, and the click ends up in
        // onClick's btn_resume_add case.
        findViewById(R.id.btn_resume_add).setOnClickListener(this);
        findViewById(R.id.btn_add_spreader).setOnClickListener(this);
        findViewById(R.id.rl_spreader_num).setOnClickListener(this);

        findViewById(R.id.btn_circle_moment).setOnClickListener(this);
        findViewById(R.id.btn_material).setOnClickListener(this);
        findViewById(R.id.btn_banner).setOnClickListener(this);

        findViewById(R.id.rl_platform_num).setOnClickListener(this);
        findViewById(R.id.btn_add_task).setOnClickListener(this);
        findViewById(R.id.rl_task_person_num).setOnClickListener(this);
        findViewById(R.id.btn_offline).setOnClickListener(this);
        findViewById(R.id.btn_agent_invite).setOnClickListener(this);

        findViewById(R.id.rl_interview_num).setOnClickListener(this);
        findViewById(R.id.rl_interview_all_num).setOnClickListener(this);
        findViewById(R.id.rl_jobEnroll_num).setOnClickListener(this);
        findViewById(R.id.rl_jobEnroll_all_num).setOnClickListener(this);
        findViewById(R.id.rl_interview_serv_num).setOnClickListener(this);
        findViewById(R.id.rl_interview_serv_all_num).setOnClickListener(this);
        findViewById(R.id.rl_jobEnroll_serv_num).setOnClickListener(this);
        findViewById(R.id.rl_jobEnroll_serv_all_num).setOnClickListener(this);

        findViewById(R.id.rl_level_s).setOnClickListener(this);
        findViewById(R.id.rl_level_a).setOnClickListener(this);
        findViewById(R.id.rl_level_b).setOnClickListener(this);
        findViewById(R.id.rl_level_c).setOnClickListener(this);

        findViewById(R.id.rl_output_1).setOnClickListener(this);
        findViewById(R.id.rl_output_100).setOnClickListener(this);
        findViewById(R.id.rl_output_500).setOnClickListener(this);
        findViewById(R.id.rl_output_2000).setOnClickListener(this);


        findViewById(R.id.rl_business_num).setOnClickListener(this);
        findViewById(R.id.rl_wx_bind_num).setOnClickListener(this);
        findViewById(R.id.rl_wx_unbind_num).setOnClickListener(this);
        findViewById(R.id.rl_wx_chat_num).setOnClickListener(this);
        findViewById(R.id.rl_wx_customer_num).setOnClickListener(this);
        findViewById(R.id.rl_wx_delete_num).setOnClickListener(this);
        findViewById(R.id.rl_wx_message_num).setOnClickListener(this);

        findViewById(R.id.btn_compare_day).setOnClickListener(this);
        findViewById(R.id.btn_compare_week).setOnClickListener(this);
        findViewById(R.id.btn_compare_month).setOnClickListener(this);
        findViewById(R.id.btn_compare_item).setOnClickListener(this);

        findViewById(R.id.btn_hd_guide).setOnClickListener(this);
        findViewById(R.id.btn_hd_knowledge).setOnClickListener(this);
        findViewById(R.id.btn_live).setOnClickListener(this);
        findViewById(R.id.btn_company).setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_clue_add:
                // The two add buttons open creation forms as web pages. Nothing refreshes the
                // counts on return, so new clues or resumes appear only after a pull-to-refresh.
                Navigator.openTokenWebPage(context, "自媒体客资【添加】", "https://www.agent-service.example/u.php/Agent/clue/create");
                break;
            case R.id.btn_resume_add:
                Navigator.openTokenWebPage(context, "添加求职简历", "https://www.agent-service.example/u.php/Agent/resume/create");
                break;

            case R.id.btn_log_balance:
                Navigator.openTokenWebPage(context, "收入记录", "https://www.agent-service.example/u.php/Agent/bill/index");
                break;
            case R.id.btn_log_withdraw:
                Navigator.openTokenWebPage(context, "发放记录", "https://www.agent-service.example/u.php/Agent/bill/withdraw");
                break;
            case R.id.btn_log_yue:
                Navigator.openTokenWebPage(context, "余额列表", "https://www.agent-service.example/u.php/Agent/bill/index/is_withdraw/1");
                break;
            case R.id.btn_feed_all:
                Navigator.openTokenWebPage(context, "客户业务数据时序记录", "https://www.agent-service.example/u.php/Agent/feed/index");
                break;
            case R.id.btn_comment_all:
                Navigator.openTokenWebPage(context, "主管工作总结", "https://www.agent-service.example/u.php/Agent/comment/index");
                break;

            case R.id.btn_balance_ti:
                // Started for a result instead of with startActivity, so that onActivityResult can
                // update the withdraw label when the screen returns RESULT_OK with
                // REQUEST_CODE_WITHDRAW.
                startActivityForResult(new Intent(context, AWithdrawActivity.class), REQUEST_CODE_WITHDRAW);
                break;
            case R.id.rl_task_num:
                Navigator.openTokenWebPage(context, "轻任务转化记录", "https://www.agent-service.example/u.php/Agent/task/index");
                break;
            case R.id.rl_spreader_num:
                Navigator.openTokenWebPage(context, "推广权限人列表", "https://www.agent-service.example/u.php/Agent/spreader/index");
                break;

            case R.id.rl_enroll_num:
                Navigator.openTokenWebPage(context, "兼职招聘", "https://www.agent-service.example/u.php/Agent/jobpart/enrollLog");
                break;

            case R.id.rl_rec_num:
                Navigator.openTokenWebPage(context, "APP注册客户", "https://www.agent-service.example/u.php/Agent/appuser/index");
                break;
            case R.id.rl_reg_unhandle:
                // The three status groups below (registrations, clues, resumes) share one pattern:
                // the plain list, a handleList filtered by status 0 for the pending view, status 2
                // for the follow-up view, and a weixin page.
                Navigator.openTokenWebPage(context, "APP注册客户【待处理】", "https://www.agent-service.example/u.php/Agent/appuser/handleList/status/0");
                break;
            case R.id.rl_reg_continue:
                Navigator.openTokenWebPage(context, "APP注册客户【待跟进】", "https://www.agent-service.example/u.php/Agent/appuser/handleList/status/2");
                break;
            case R.id.rl_reg_wx:
                Navigator.openTokenWebPage(context, "APP注册客户【未加企微】", "https://www.agent-service.example/u.php/Agent/appuser/weixin");
                break;

            case R.id.rl_clue_num:
                Navigator.openTokenWebPage(context, "自媒体客资", "https://www.agent-service.example/u.php/Agent/clue/index");
                break;
            case R.id.rl_clue_unhandle:
                Navigator.openTokenWebPage(context, "自媒体客资【待处理】", "https://www.agent-service.example/u.php/Agent/clue/handleList/status/0");
                break;
            case R.id.rl_clue_continue:
                Navigator.openTokenWebPage(context, "自媒体客资【待跟进】", "https://www.agent-service.example/u.php/Agent/clue/handleList/status/2");
                break;
            case R.id.rl_clue_wx:
                Navigator.openTokenWebPage(context, "自媒体客资【未加企微】", "https://www.agent-service.example/u.php/Agent/clue/weixin");
                break;

            case R.id.rl_resume_num:
                Navigator.openTokenWebPage(context, "求职简历", "https://www.agent-service.example/u.php/Agent/resume/index");
                break;
            case R.id.rl_resume_unhandle:
                Navigator.openTokenWebPage(context, "求职简历【待处理】", "https://www.agent-service.example/u.php/Agent/resume/handleList/status/0");
                break;
            case R.id.rl_resume_continue:
                Navigator.openTokenWebPage(context, "求职简历【待跟进】", "https://www.agent-service.example/u.php/Agent/resume/handleList/status/2");
                break;
            case R.id.rl_resume_wx:
                Navigator.openTokenWebPage(context, "求职简历【未加企微】", "https://www.agent-service.example/u.php/Agent/resume/weixin");
                break;

            case R.id.btn_add_spreader:
                // The callback runs only when the dialog reports a new spreader, and the object it
                // passes is ignored. Example: a load reported 5, so spreaderCount is 5; one
                // successful add makes it 6 and the view shows 6. The next load resets it to the
                // server figure.
                SpreaderAddDialog spreaderAddDialog = new SpreaderAddDialog(this, new DataCallback() {
                    @Override
                    public void onData(Object js) {
                        // The counter is ints held in a field, so the shown figure stays
                        // consistent across several adds without a reload, though nothing here
                        // checks that the server agrees.
                        spreaderCount ++;
                        spreaderCountView.setText(spreaderCount + "");
                    }
                });
                spreaderAddDialog.show();
                break;
            case R.id.btn_add_task:
                // Same pattern as the spreader dialog, but it bumps taskPersonCount and
                // taskPersonCountView. The task count shown in taskCountView is left alone.
                TaskAddDialog taskAddDialog = new TaskAddDialog(this, new DataCallback() {
                    @Override
                    public void onData(Object js) {
                        taskPersonCount ++;
                        taskPersonCountView.setText(taskPersonCount + "");
                    }
                });
                taskAddDialog.show();

                // This break ends the add-task case. Without it, control would fall through into
                // the next case and also open a web page.
                break;

            case R.id.btn_company:
                Navigator.openTokenWebPage(context, "厂区资料库", "https://www.agent-service.example/u.php/Agent/company/index");
                break;

            case R.id.btn_circle_moment:
                // The moment list and the material screen are native activities, started without a
                // request code, so their results never reach onActivityResult.
                Intent toAgentList = new Intent(context, AgentMomentListActivity.class);
                startActivity(toAgentList);
                break;

            case R.id.btn_material:
                Intent imageListIntent = new Intent(context, AgentImageActivity.class);
                startActivity(imageListIntent);
                break;
            case R.id.btn_banner:
                // Passes this activity and the literal 0 to Navigator.openAgentBanner.
                Navigator.openAgentBanner(this, 0);
                break;

            case R.id.rl_platform_num:
                Navigator.openTokenWebPage(context, "平台转化记录", "https://www.agent-service.example/u.php/Agent/platform/index");
                break;
            case R.id.btn_offline:
                Navigator.openTokenWebPage(context, "短视频辅助系统", "https://www.agent-service.example/u.php/Agent/vlog/index");
                break;
            case R.id.rl_task_person_num:
                Navigator.openTokenWebPage(context, "轻任务权限人列表", "https://www.agent-service.example/u.php/Agent/task/person");
                break;

            case R.id.rl_business_num:
                Navigator.openTokenWebPage(context, "生意项目销售", "https://www.agent-service.example/u.php/Agent/business/index");
                break;
            case R.id.rl_interview_num:
                // The eight job entries follow one grid: factory (job) and service (jobserv)
                // pages, each with a pending-interview view, an all-interviews view, a
                // currently-at-work view and an all-enrollments view.
                Navigator.openTokenWebPage(context, "【进厂工作】待面试", "https://www.agent-service.example/u.php/Agent/job/interview/status/0");
                break;
            case R.id.rl_interview_all_num:
                Navigator.openTokenWebPage(context, "【进厂工作】总面试记录", "https://www.agent-service.example/u.php/Agent/job/interview");
                break;

            case R.id.rl_jobEnroll_num://当前在职
                Navigator.openTokenWebPage(context, "【进厂工作】当前在职", "https://www.agent-service.example/u.php/Agent/job/onwork");
                break;
            case R.id.rl_jobEnroll_all_num://累计入职
                Navigator.openTokenWebPage(context, "【进厂工作】总入职记录", "https://www.agent-service.example/u.php/Agent/job/enrollLog");
                break;
            case R.id.rl_interview_serv_num:
                Navigator.openTokenWebPage(context, "【服务业岗】待面试", "https://www.agent-service.example/u.php/Agent/jobserv/interview/status/0");
                break;
            case R.id.rl_interview_serv_all_num:
                Navigator.openTokenWebPage(context, "【服务业岗】总面试记录", "https://www.agent-service.example/u.php/Agent/jobserv/interview");
                break;
            case R.id.rl_jobEnroll_serv_num://当前在职
                Navigator.openTokenWebPage(context, "【服务业岗】当前在职", "https://www.agent-service.example/u.php/Agent/jobserv/onwork");
                break;
            case R.id.rl_jobEnroll_serv_all_num://累计入职
                Navigator.openTokenWebPage(context, "【服务业岗】总入职记录", "https://www.agent-service.example/u.php/Agent/jobserv/enrollLog");
                break;
            case R.id.rl_wx_bind_num:
                Navigator.openTokenWebPage(context, "微信客户【已注册APP】", "https://www.agent-service.example/u.php/Agent/weixin/bindApp");
                break;
            case R.id.rl_wx_unbind_num:
                Navigator.openTokenWebPage(context, "微信客户【未注册APP】", "https://www.agent-service.example/u.php/Agent/weixin/unBindApp");
                break;
            case R.id.rl_wx_customer_num:
                Navigator.openTokenWebPage(context, "企微客户", "https://www.agent-service.example/u.php/Agent/weixin/user");
                break;
            case R.id.rl_wx_chat_num:
                // The chat and message counts both open the same itemCompare page, told apart only
                // by the type segment, 1 or 2.
                Navigator.openTokenWebPage(context, "企微聊天会话数", "https://www.agent-service.example/u.php/Agent/statistics/itemCompare/type/1");
                break;
            case R.id.rl_wx_message_num:
                Navigator.openTokenWebPage(context, "企微发送消息数", "https://www.agent-service.example/u.php/Agent/statistics/itemCompare/type/2");
                break;
            case R.id.rl_wx_delete_num:
                Navigator.openTokenWebPage(context, "微信客户【删除状态】", "https://www.agent-service.example/u.php/Agent/weixin/userDelete");
                break;

            case R.id.btn_compare_day:
                // The three compare buttons differ only in the status segment: 1, 2 or 3.
                Navigator.openTokenWebPage(context, "最近三天", "https://www.agent-service.example/u.php/Agent/statistics/timeCompare/status/1");
                break;
            case R.id.btn_compare_week:
                Navigator.openTokenWebPage(context, "最近三周", "https://www.agent-service.example/u.php/Agent/statistics/timeCompare/status/2");
                break;
            case R.id.btn_compare_month:
                Navigator.openTokenWebPage(context, "最近三个月", "https://www.agent-service.example/u.php/Agent/statistics/timeCompare/status/3");
                break;
            case R.id.btn_compare_item:
                Navigator.openTokenWebPage(context, "单项数据周期", "https://www.agent-service.example/u.php/Agent/statistics/itemPage");
                break;
            case R.id.btn_hd_guide:
                Navigator.openTokenWebPage(context, "日常运营手册", "https://www.agent-service.example/u.php/Agent/handbook/index");
                break;
            case R.id.btn_hd_knowledge:
                Navigator.openTokenWebPage(context, "业务知识库", "https://www.agent-service.example/u.php/Agent/knowledge/index");
                break;
            case R.id.btn_live:
                Navigator.openTokenWebPage(context, "直播辅助系统", "https://www.agent-service.example/u.php/Agent/live/index");
                break;

            case R.id.rl_level_s:
                // Each customer level opens the same page, and the last path segment picks the
                // level: s, a, b or c.
                Navigator.openTokenWebPage(context, "客户分级【S级】", "https://www.agent-service.example/u.php/Agent/customer/level/type/s");
                break;
            case R.id.rl_level_a:
                Navigator.openTokenWebPage(context, "客户分级【A级】", "https://www.agent-service.example/u.php/Agent/customer/level/type/a");
                break;
            case R.id.rl_level_b:
                Navigator.openTokenWebPage(context, "客户分级【B级】", "https://www.agent-service.example/u.php/Agent/customer/level/type/b");
                break;
            case R.id.rl_level_c:
                Navigator.openTokenWebPage(context, "客户分级【C级】", "https://www.agent-service.example/u.php/Agent/customer/level/type/c");
                break;




            case R.id.rl_output_1:
                // The last path segment is the lower bound of the range named in each title: 1,
                // 100, 500 or 2000.
                Navigator.openTokenWebPage(context, "客户产值【100元以内】", "https://www.agent-service.example/u.php/Agent/customer/output/value/1");
                break;
            case R.id.rl_output_100:
                Navigator.openTokenWebPage(context, "客户产值【100~500元】", "https://www.agent-service.example/u.php/Agent/customer/output/value/100");
                break;
            case R.id.rl_output_500:
                Navigator.openTokenWebPage(context, "客户产值【500~2000元】", "https://www.agent-service.example/u.php/Agent/customer/output/value/500");
                break;
            case R.id.rl_output_2000:
                Navigator.openTokenWebPage(context, "客户产值【2000以上】", "https://www.agent-service.example/u.php/Agent/customer/output/value/2000");
                break;
            // Covers ids registered in initViews that have no case above. Tapping them does
            // nothing.
            default:
        }
    }

    /**
     * Posts an empty parameter map to the agent index endpoint through a new ApiClient on every
     * call. Both callbacks hand their work to runOnUiThread, so view and adapter changes run on
     * the main thread whichever thread ApiClient calls back on. A call made while an earlier one
     * is still running starts a second request, and each reply is applied when it arrives.
     */
    private void loadAgentIndex(){
        String url = "https://www.agent-service.example/API/index.php?r=agent/index";
        HashMap<String, String> params = new HashMap<String, String>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onFailure(String code, final String message) {
                // The failure path shows the server or client message as a toast and stops the
                // pull indicator. It leaves the figures and lists from the last successful load on
                // screen.
                AgentIndexActivityOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                AgentIndexActivityOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject response = new JSONObject(result);
                            // Only a return_code of 1000 is treated as success. Any other code
                            // shows return_info as a toast and changes no figures.
                            if(response.getInt("return_code")==1000){
                                // JSONObject.getString turns a nested object into its JSON text,
                                // so parsing it again here works whether data arrives as an object
                                // or as a string holding JSON.
                                JSONObject json = new JSONObject(response.getString("data"));

                                ZsAgent agentInfo = JsonUtils.parseObject(json.getString("info"), new ZsAgent());
                                // Fills every count view and resets the local counters and deposit
                                // before the lists are replaced.
                                AgentIndexActivityOld.bindAgent(AgentIndexActivityOld.this, agentInfo);


                                // Clearing before adding means a reply with an empty feed_list
                                // empties the list on screen, so old rows do not stay.
                                List<AgentFeed> feeds = JsonUtils.parseList(json.getString("feed_list"), new AgentFeed());
                                feedList.clear();
                                feedList.addAll(feeds);
                                feedAdapter.notifyDataSetChanged();

                                List<AgentComment> comments = JsonUtils.parseList(json.getString("comment_list"), new AgentComment());
                                commentList.clear();
                                commentList.addAll(comments);
                                commentAdapter.notifyDataSetChanged();


                            }else{
                                ToastUtil.showToast(context, response.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Sits outside the try, so the refresh indicator stops even when parsing
                        // throws partway through.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Static entry point that forwards to the private showAgent of the given instance. Callers
     * must pass an activity whose views initViews has already bound.
     */
    public static void bindAgent(AgentIndexActivityOld activity, ZsAgent agent){
        activity.showAgent(agent);

    }

    /**
     * Writes each field of the agent record into its view. Every value has an empty string
     * appended so that TextView.setText receives text. An int passed straight in would select the
     * overload that expects a string resource id.
     */
    private void showAgent(ZsAgent agent){


        incomeTotalView.setText(agent.getIncome_total()+"");
        // The amount is placed inside a fixed label. If getIncome_withdraw returns 30, the view
        // reads 【未发放 30 元】, which replaces any zero-amount text set by onActivityResult.
        withdrawView.setText("【未发放 " +agent.getIncome_withdraw()+ " 元】");

        interviewCountView.setText(agent.getCount_job_interview()+"");
        interviewAllCountView.setText(agent.getCount_job_interview_all()+"");
        jobEnrollCountView.setText(agent.getCount_job_onwork()+"");
        jobEnrollAllCountView.setText(agent.getCount_job_enroll_all()+"");
        interviewServCountView.setText(agent.getCount_jobserv_interview()+"");
        interviewServAllCountView.setText(agent.getCount_jobserv_interview_all()+"");
        jobEnrollServCountView.setText(agent.getCount_jobserv_onwork()+"");
        jobEnrollServAllCountView.setText(agent.getCount_jobserv_enroll_all()+"");

        platformCountView.setText(agent.getCount_platform()+"");
        businessCountView.setText(agent.getCount_business()+"");

        jobpartCountView.setText(agent.getCount_jobpart()+"");
        taskCountView.setText(agent.getCount_task()+"");

        regCountView.setText(agent.getCount_reg()+"");
        regUnhandleView.setText(agent.getCount_reg_unhandle()+"");
        regContinueView.setText(agent.getCount_reg_continue()+"");
        regWxView.setText(agent.getCount_reg_wx()+"");

        clueCountView.setText(agent.getCount_clue()+"");
        clueContinueView.setText(agent.getCount_clue_continue()+"");
        clueUnhandleView.setText(agent.getCount_clue_unhandle()+"");
        clueWxView.setText(agent.getCount_clue_wx()+"");

        resumeCountView.setText(agent.getCount_resume()+"");
        resumeContinueView.setText(agent.getCount_resume_continue()+"");
        resumeUnhandleView.setText(agent.getCount_resume_unhandle()+"");
        resumeWxView.setText(agent.getCount_resume_wx()+"");

        wxUnbindCountView.setText(agent.getCount_wx_unbind()+"");
        wxBindCountView.setText(agent.getCount_wx_bind()+"");
        wxChatCountView.setText(agent.getCount_wx_chat()+"");
        wxCustomerCountView.setText(agent.getCount_wx_customer()+"");
        wxMessageCountView.setText(agent.getCount_wx_message()+"");
        wxDeleteCountView.setText(agent.getCount_wx_delete()+"");

        taskPersonCountView.setText(agent.getCount_task_person()+"");
        spreaderCountView.setText(agent.getCount_spreader()+"");

        // 客户分级
        levelSCountView.setText(agent.getCount_level_s()+"");
        levelACountView.setText(agent.getCount_level_a()+"");
        levelBCountView.setText(agent.getCount_level_b()+"");
        levelCCountView.setText(agent.getCount_level_c()+"");

        // 客户产值
        output1CountView.setText(agent.getCount_output_1()+"");
        output100CountView.setText(agent.getCount_output_100()+"");
        output500CountView.setText(agent.getCount_output_500()+"");
        output2000CountView.setText(agent.getCount_output_2000()+"");

        // These assignments come last. They replace any counts added through the dialogs since the
        // previous load with the server's figures, so the views and counters start each load in
        // agreement.
        deposit = agent.getDeposit();
        spreaderCount = agent.getCount_spreader();
        taskPersonCount = agent.getCount_task_person();
    }

    private boolean isReady(){
        return true;
    }

    /**
     * Called by both pull directions. It gives no debounce or cancellation, so each pull sends a
     * new request through loadAgentIndex.
     */
    public static void reload(AgentIndexActivityOld activity){
        activity.loadAgentIndex();
    }

}
