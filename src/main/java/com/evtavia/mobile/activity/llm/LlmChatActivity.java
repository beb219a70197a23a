/*
 * Runs a chat screen whose replies come from ArticleStrings.lookup and are revealed one character
 * at a time. A message from the send button, a hint tag or any bottom dialog goes through
 * sendUserMessage. That method appends a role 1 row and calls startTyping, which appends an empty
 * role 0 row and starts a Timer. Each tick, run on the UI thread, raises typedLength and lets
 * showTypedText copy a longer prefix of the chosen reply into that row. chatList is shared with
 * LlmChatAdapter; typingTimer and typedLength are shared by startTyping, showTypedText and the
 * pull-down clear. A layout listener lifts the bottom bar above the soft keyboard.
 */
package com.evtavia.mobile.activity.llm;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.LlmChatAdapter;
import app.content.articles.ArticleStrings;
import app.content.articles.LlmAgentDialog;
import app.content.articles.LlmCompanyDialog;
import app.content.articles.LlmDanziDialog;
import app.content.articles.LlmHintDialog;
import app.content.articles.LlmJobDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.LlmChat;
import com.evtavia.mobile.bean.LlmHintItem;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 大模型对话页
 */
public class LlmChatActivity extends MainActivity2 implements View.OnClickListener {


    public TextView pageTitle;
    public ExpandableHeightListView listView;

    public PullToRefreshScrollView refreshScrollView;


    public EditText contentEdit;
    public ImageView sendButton;
    public ImageView voiceButton;

    public Context context;
    public LlmChatAdapter adapter;

    /**
     * Holds user rows (role 1) and reply rows (role 0) in order; while a reply is typing it is the
     * last row, and the list size picks the reply text.
     */
    public List<LlmChat> chatList = new ArrayList<>();
    /**
     * Non-null only while a reply is typing; set back to null when typing ends, when a new reply
     * cuts it off, or when the conversation is cleared.
     */
    public Timer typingTimer;

    /**
     * Number of characters of the current reply already shown; raised once per tick and reset to 0
     * when typing ends or is cut off.
     */
    public int typedLength = 0;
    /**
     * Last keyboard state seen by the layout listener; layout callbacks fire repeatedly, and this
     * flag lets the margin and hint changes run only when the state changes.
     */
    public boolean keyboardShown = false;

    public LinearLayout bottomLayout;
    public TagFlowLayout tagLayout;
    public HorizontalScrollView hintContainer;

    // 输入框底部一手知识引导语
    public String[] questions = new String[] {
            "富士康和比亚迪哪个好一点",
            "世硕工价多少",
            "上海现在有什么好厂",
            "大专生进什么厂好一点",
            "进厂前要准备什么",
            "推荐一个近期的电影吧",
            "刚来苏州工作有什么好玩的"
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llm_chat);
        initViews();

    }


    @Override
    public void onResume() {
        super.onResume();

    }


    private void initViews() {
        context = LlmChatActivity.this;

        pageTitle = (TextView) findViewById(R.id.page_title);

        listView = (ExpandableHeightListView) findViewById(R.id.listview);

        contentEdit = (EditText) findViewById(R.id.et_content);
        sendButton = (ImageView) findViewById(R.id.tv_send);
        voiceButton = (ImageView) findViewById(R.id.btn_voice);

        listView.setExpanded(true);
        adapter = new LlmChatAdapter(LlmChatActivity.this, chatList);
        listView.setAdapter(adapter);

        sendButton.setOnClickListener(this);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // Only pulling down is enabled, and it clears the conversation instead of loading
        // anything.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 底部控件初始化和点击监听
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        tagLayout = (TagFlowLayout) findViewById(R.id.tl_tag);
        hintContainer = (HorizontalScrollView) findViewById(R.id.hs_container);
        findViewById(R.id.ll_bottom_chat).setOnClickListener(this);
        findViewById(R.id.ll_bottom_knowledge).setOnClickListener(this);
        findViewById(R.id.ll_bottom_danzi).setOnClickListener(this);
        findViewById(R.id.ll_bottom_agent).setOnClickListener(this);
        findViewById(R.id.ll_bottom_company).setOnClickListener(this);
        findViewById(R.id.ll_bottom_job).setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //清空会话
                if (typingTimer != null) {
                    typingTimer.cancel();
                    typingTimer = null;
                }
                typedLength = 0;
                chatList.clear();
                adapter.notifyDataSetChanged();
                // Completed at once because nothing is loaded.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        // 监听软键盘弹出与隐藏
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                Rect r = new Rect();

                // r.bottom is the lowest visible pixel of the window; with the keyboard open it is
                // the keyboard's top edge.
                bottomLayout.getWindowVisibleDisplayFrame(r);

                //获取屏幕的高度
                int screenHeight = bottomLayout.getRootView().getHeight();

                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int softHeight = screenHeight - r.bottom;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                // A gap over 15% of the root height counts as a keyboard. Example: root 2000 px
                // and r.bottom 1200 give 800 > 300, so it is open; r.bottom 1900 gives 100 and
                // counts as hidden.
                if (softHeight > screenHeight * 0.15) {
                    // 键盘弹出
                    if (!keyboardShown) {
                        keyboardShown = true;
                        // The bottom margin equals the keyboard height, so the bar sits just above
                        // the keyboard.
                        layoutParams.bottomMargin = softHeight;
                        bottomLayout.setLayoutParams(layoutParams);
                        hintContainer.setVisibility(View.GONE);
                        LlmChatActivity.scrollFromActivity(LlmChatActivity.this);
                        contentEdit.requestFocus();
                        // Each opening of the keyboard empties the field, which also fires
                        // onTextChanged and brings back the voice button.
                        contentEdit.setText("");
                    }
                } else {
                    // 键盘隐藏
                    if (keyboardShown) {
                        keyboardShown = false;
                        layoutParams.bottomMargin = 0;
                        bottomLayout.setLayoutParams(layoutParams);
                        hintContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // 输入内容变化监听
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { //内容变换
                // The send and voice buttons take turns: exactly one is visible, chosen by whether
                // the field has text.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 设置TagFlowLayout的适配器，并且对底部一手引导语进行初始化展示
        tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter<String>(questions) {
            @Override
            public View getView(com.zhy.view.flowlayout.FlowLayout flowLayout, int position, String value) {
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.item_llm_question, tagLayout, false);
                textView.setText(value);
                return textView;
            }
        });

        // 添加底部引导语的点击监听
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, com.zhy.view.flowlayout.FlowLayout parent) {
                // The tag text takes the same path as a typed message.
                LlmChatActivity.sendFromHint(LlmChatActivity.this, questions[position]);

                return false;
            }
        });
    }

    // 会话引导语的唤出弹窗
    private void showChatHints() {
        // The dialog reports an id and a text; only the text is sent, as if the user had typed it.
        LlmHintDialog chatHintDialog = new LlmHintDialog(context, new LlmHintDialog.HintCallback() {
            @Override
            public void onResult(int id, String result) {
                LlmChatActivity.sendFromHint(LlmChatActivity.this, result);

            }
        });
        // 引导提问弹窗的数据
        List<LlmHintItem> hintItems = new ArrayList<>();
        hintItems.add(new LlmHintItem(1, "苏州有哪里好玩的"));
        hintItems.add(new LlmHintItem(2, "给我推荐一个电影"));
        hintItems.add(new LlmHintItem(3, "给我总结今天的国内新闻"));
        hintItems.add(new LlmHintItem(4, "给我讲一个笑话"));
        hintItems.add(new LlmHintItem(5, "老同学过年聚会怎么炫耀"));

        chatHintDialog.setTitleText("进厂知识");
        chatHintDialog.showItems(hintItems);

    }


    // 知识引导语的唤出弹窗
    private void showKnowledgeHints() {
        LlmHintDialog chatHintDialog = new LlmHintDialog(context, new LlmHintDialog.HintCallback() {
            @Override
            public void onResult(int id, String result) {
                LlmChatActivity.sendFromHint(LlmChatActivity.this, result);

            }
        });
        // 引导提问弹窗的数据
        List<LlmHintItem> hintItems = new ArrayList<>();
        hintItems.add(new LlmHintItem(1, "同工同酬与小时工区别"));
        hintItems.add(new LlmHintItem(2, "补差价相关套路"));
        hintItems.add(new LlmHintItem(3, "工厂为什么要用派遣工"));
        hintItems.add(new LlmHintItem(4, "什么是返费"));
        hintItems.add(new LlmHintItem(5, "包吃包住与管吃管住"));
        hintItems.add(new LlmHintItem(6, "什么是工期"));
        hintItems.add(new LlmHintItem(7, "第一次进厂前应该准备什么"));

        chatHintDialog.setTitleText("进厂知识");
        chatHintDialog.showItems(hintItems);

    }

    // 底部 danzi 入口的唤出弹窗
    private void showSingleCharDialog() {
        // Confirming sends the dialog's string as a user message and cancelling does nothing; the
        // agent, job and company dialogs below follow the same pattern.
        LlmDanziDialog danziDialog = new LlmDanziDialog(this, new LlmDanziDialog.DanziCallback() {
            @Override
            public void onConfirm(String danzi) {
                LlmChatActivity.sendFromHint(LlmChatActivity.this, danzi);
            }

            @Override
            public void onCancel() {
            }
        });
        danziDialog.show();
    }


    // 代理入口的唤出弹窗
    private void showAgentDialog() {
        LlmAgentDialog agentDialog = new LlmAgentDialog(this, new LlmAgentDialog.AgentCallback() {
            @Override
            public void onConfirm(String agentInputHint) {
                LlmChatActivity.sendFromHint(LlmChatActivity.this, agentInputHint);
            }

            @Override
            public void onCancel() {
            }
        });
        agentDialog.show();
    }

    // 工作入口的唤出弹窗
    private void showJobDialog() {
        LlmJobDialog llmJobDialog = new LlmJobDialog(this, new LlmJobDialog.JobCallback() {
            @Override
            public void onConfirm(String agentInputHint) {
                LlmChatActivity.sendFromHint(LlmChatActivity.this, agentInputHint);
            }

            @Override
            public void onCancel() {
            }
        });
        llmJobDialog.show();
    }

    // 工厂入口的唤出弹窗
    private void showCompanyDialog() {
        LlmCompanyDialog llmCompanyDialog = new LlmCompanyDialog(this, new LlmCompanyDialog.CompanyCallback() {
            @Override
            public void onConfirm(String agentInputHint) {
                LlmChatActivity.sendFromHint(LlmChatActivity.this, agentInputHint);
            }

            @Override
            public void onCancel() {
            }
        });
        llmCompanyDialog.show();
    }

    private void scrollToBottom() {
        // Posting delays the scroll until pending layout is done, so it reaches rows just added by
        // notifyDataSetChanged.
        refreshScrollView.post(new Runnable() {
            @Override
            public void run() {
                refreshScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void startTyping() {
        // An unfinished reply is cut off: its timer stops and the counter restarts, and the
        // partial text stays in its row.
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
            typedLength = 0;
        }

        // 添加一条空的 AI 消息
        LlmChat aiMsg = new LlmChat();
        aiMsg.setRole(0);
        aiMsg.setContent("");
        chatList.add(aiMsg);
        adapter.notifyDataSetChanged();
        scrollToBottom();

        // Timer ticks run on a background thread, so each tick only posts work to the UI thread,
        // where chatList and the adapter are touched.
        typingTimer = new Timer();
        typingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted just before a clear finds no row to type into.
                        if (chatList.isEmpty()) {
                            return;
                        }
                        // After a reply finishes, typedLength is 0 again, so a tick that was
                        // already queued passes the length check below and relies on the guard in
                        // showTypedText.
                        typedLength++;
                        // The reply is picked by list size after the empty reply is added. That
                        // size is 2 for the first exchange and 4 for the second; after the last
                        // reply the replies start over, and they restart after a clear.
                        String lastMsg = ArticleStrings.lookup(ArticleStrings.datingSuggestions,
                                (chatList.size() - 2) % (2 * ArticleStrings.datingSuggestions.length) + 2);
                        // Ticks call typeAnswer only until typedLength passes the reply length.
                        if (typedLength < lastMsg.length() + 1) {
                            typeAnswer(LlmChatActivity.this, lastMsg);
                        }
                    }
                });
            }
        }, 1300, 30); // 1300 毫秒后开始，每 30 毫秒打一个字
    }

    /**
     * This and the other static helpers forward to private instance methods; listeners and the
     * timer task call them with the activity passed in.
     */
    public static void scrollFromActivity(LlmChatActivity activity) {
        activity.scrollToBottom();
    }

    public static void typeAnswer(LlmChatActivity activity, String answer) {
        activity.showTypedText(answer);
    }

    private void showTypedText(String newText) {
        // The guard skips stale ticks: a tick queued before a three-character reply finished
        // arrives with typedLength 1, and without the guard it would cut the text back to one
        // character.
        String typedText = chatList.get(chatList.size() - 1).getContent();
        if (typedText.length() > typedLength) {
            return;
        }
        // Example: a reply "你好吗" with typedLength 2 shows "你好".
        chatList.get(chatList.size() - 1).setContent(newText.substring(0, typedLength));

        // Reaching the full length ends typing; the timer is stopped and cleared, and the counter
        // reset, so the next reply starts fresh.
        if (typedLength == newText.length()) {
            // 打字结束
            typingTimer.cancel();
            typingTimer = null;
            typedLength = 0;

            // 第四条消息时直接设置图片
            if (chatList.size() == 4) {
                chatList.get(chatList.size() - 1).setImg_url(
                        "http://static.app-service.example/task/2025/0/1736130272759.jpg");
            }

        }

        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public static void sendFromHint(LlmChatActivity activity, String content) {

        activity.sendUserMessage(content);
    }

    private void sendUserMessage(String content) {

        LlmChat userMsg = new LlmChat();
        userMsg.setRole(1);
        userMsg.setContent(content);
        chatList.add(userMsg);
        adapter.notifyDataSetChanged();
        // Clearing the field fires onTextChanged, which swaps the send button back to the voice
        // button.
        contentEdit.setText("");
        hideKeyboard();

        // 模拟大模型响应
        startTyping();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // The text is sent as it stands; the send button is visible only while the field
                // is non-empty.
                String inputStr = contentEdit.getText().toString();
                sendUserMessage(inputStr);
                break;
            case R.id.ll_bottom_chat:
                showChatHints();
                break;
            case R.id.ll_bottom_knowledge:
                showKnowledgeHints();
                break;
            case R.id.ll_bottom_danzi:
                showSingleCharDialog();
                break;
            case R.id.ll_bottom_agent:
                showAgentDialog();
                break;
            case R.id.ll_bottom_company:
                showCompanyDialog();
                break;
            case R.id.ll_bottom_job:
                showJobDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void hideKeyboard() {
        // The whole softInputMode value is compared with SOFT_INPUT_STATE_HIDDEN, and any other
        // value leads to a hide request.
        int softInputMode = LlmChatActivity.this.getWindow().getAttributes().softInputMode;
        if(softInputMode != WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN) {//键盘非隐藏状态时才隐藏
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // The window token of any view identifies the window, and hintContainer's is used
            // here; HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(hintContainer.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        }
    }

}
