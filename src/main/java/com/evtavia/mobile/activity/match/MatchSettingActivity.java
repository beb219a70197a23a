/*
 * Shows whether the user's match listing is on and lets the user turn it off. status starts at 1,
 * is replaced by the status from the server's match_info, and decides the label text. Tapping the
 * row, unless status is -1, opens a ConfirmDialog whose OK sends the close request; a successful
 * close ends this screen and MatchIndexActivity.current.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.ConfirmDialog;
import app.util.JsonUtils;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 此类用于显示交友展示设置记录功能
 *
 */
public class MatchSettingActivity extends MainActivity2 implements View.OnClickListener
{
	public Context context;
	public RelativeLayout statusWrap;
	public TextView statusText;
	/**
	 * 1 shows the first label and any other value shows the second; -1 also makes the row ignore
	 * taps.
	 */
	public int status = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_setting);
		initViews();
		loadMatchInfo();
	}

	private void initViews()
	{
		context = this;
		statusWrap = findViewById(R.id.rl_status);
		statusText = findViewById(R.id.tv_status);
		statusWrap.setOnClickListener(this);
		// The label first shows the default status, before the server replies.
		refreshStatusText();
	}

	private void requestCloseStatus() {
        HashMap<String, String> params = new HashMap<>();

        new ApiClient(this).postUrl(params, "https://www.api.example/API/index.php?r=match/statusClose", new ResultCallback<String>() {
            public void onSuccess(String response) {
                MatchSettingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only code 1000 acts: it finishes MatchIndexActivity.current when one
                            // exists, and then this screen. Other codes and network failures
                            // change nothing but show a short failure message.
                            if (json.getInt("return_code") == 1000) {
                                if (MatchIndexActivity.current != null) {
                                    MatchIndexActivity.current.finish();
                                }
                                MatchSettingActivity.this.finish();
                            } else {
                                Toast.makeText(MatchSettingActivity.this, "关闭失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MatchSettingActivity.this, "关闭失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            public void onFailure(String errorCode, String message) {
                MatchSettingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MatchSettingActivity.this, "关闭失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
	
	private void refreshStatusText()
	{
		// Only the exact value 1 counts as on; 0, -1 and any other value show the second label.
		if (status == 1)
			statusText.setText("已开启");
		else
			statusText.setText("已关闭");
	}


    private void loadMatchInfo() {
        HashMap<String, String> params = new HashMap<>();

        new ApiClient(this).postUrl(params, "https://www.api.example/API/index.php?r=match/info", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                MatchSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                CpMatchInfo matchInfo = JsonUtils.parseObject(data.getString("match_info"), new CpMatchInfo());
                                // Only a return_code of 1000 updates status; other codes and parse
                                // errors keep the current value.
                                status = matchInfo.getStatus();
                                updateStatusLabel(MatchSettingActivity.this);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // A network failure is ignored, leaving the default status and label.
            @Override
            public void onFailure(String errorCode, String message) {
            }
        });
    }

	
	// 关闭当前自己的交友信息状态
	public static void closeMatchStatus(MatchSettingActivity self)
	{
		self.requestCloseStatus();
	}
	
	public static void updateStatusLabel(MatchSettingActivity self)
	{
		self.refreshStatusText();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_status:
			// At -1 no dialog opens, so no close request can be sent.
			if (status == -1)
				return;
			
			ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener()
			{
				@Override
				public void onOk()
				{
					// The close request is sent only from OK; cancel leaves everything as it is.
					MatchSettingActivity.closeMatchStatus(MatchSettingActivity.this);
				}
				
				@Override
				public void onCancel()
				{
					
				}
			});
			confirmDialog.setTitleText("确认要关闭", View.VISIBLE);
			confirmDialog.setContent("关闭您的脱单交友信息将不会再被展示，您也不能再进入脱单交友专区", View.VISIBLE);
			confirmDialog.show();
			break;
		}
	}
}
