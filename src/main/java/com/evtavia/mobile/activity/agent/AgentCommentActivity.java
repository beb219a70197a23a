/*
 * Lets the user score their agent and write a comment. All taps go through one onClick: back
 * closes the screen, the score row opens a choice dialog whose answer is stored in score and
 * shown, and publish runs submitComment. submitComment validates the input and posts the score and
 * comment. The screen closes only when the answer has a return_code of 1000; otherwise it stays
 * open with the server's message.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.ui.dialog.OptionDialog;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 评价我的经纪人：选一个 1~5 分的评分，写一段评价，提交到 agent/scoreCreate
 */
public class AgentCommentActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public TextView scoreText;
    public EditText contentInput;

    /**
     * 0 until a score is picked; publishing is refused while it is 0.
     */
    public int score;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_comment);
        initViews();
    }

    /**
     * The activity itself is the listener for all three controls, so onClick has to dispatch by
     * view id.
     */
    private void initViews() {
        context = this;
        scoreText = (TextView) findViewById(R.id.tv_score);
        contentInput = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.wrap_back).setOnClickListener(this);
        findViewById(R.id.rl_score).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wrap_back:
                finish();
                break;
            case R.id.rl_score:
                // The same five-step dialog the company rating uses; it hands back "1" to "5".
                OptionDialog.showCompanyScoreDialog(context, new DataCallback() {
                    @Override
                    public void onData(Object data) {
                        // The dialog passes its choice as a String. For example "4" sets score to
                        // 4 and shows "4分".
                        String value = (String) data;
                        score = Integer.valueOf(value);
                        scoreText.setText(value + "分");
                    }
                }).show();
                break;
            case R.id.btn_publish:
                submitComment();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order, score first, so with both missing only the score toast appears. The
     * content is trimmed both for the emptiness check and for the posted text, so a comment of
     * only spaces is refused.
     */
    private void submitComment() {
        String content = contentInput.getText().toString().trim();
        if (score == 0) {
            ToastUtil.showToast(context, "请评分");
            return;
        }
        if (content.length() == 0) {
            ToastUtil.showToast(context, "请填写评价内容");
            return;
        }
        // Dismissed in each callback. On success it runs after finish() has been requested, and
        // also when the answer fails to parse.
        showProgress(getResources().getString(R.string.waiting));
        HashMap<String, String> params = new HashMap<>();
        params.put("score", "" + score);
        params.put("comment", content);
        new ApiClient(context).postUrl(params, ApiEndpoints.AGENT_SCORE_CREATE, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "提交成功");
                                // No result is set, so a caller that started this screen for a
                                // result receives RESULT_CANCELED.
                                finish();
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        dismissProgress();
                    }
                });
            }
        });
    }
}
