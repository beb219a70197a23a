/*
 * Lets the user rate one company on four criteria and submit the ratings, after showing any
 * ratings already on record. onCreate reads the company id from the intent, then requests existing
 * scores; if the response says a score exists, its four values are written into the text views.
 * Tapping a criterion row opens a score dialog whose chosen value is shown and kept in one of four
 * int fields. Publishing sends those four fields, but only when none of them is still 0.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.ui.dialog.OptionDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyScore;

import java.util.HashMap;

import org.json.JSONObject;

public class CompanyScoreActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;
	public LinearLayout backLayout;
	public TextView companyNameText;
	public TextView scoreText;
	public TextView publishButton;
	public TextView salaryText, liveText, developText, strengthText;
	public int companyId;
	/**
	 * Chosen ratings, 0 until picked in a dialog; loadScore only updates the text views and never
	 * these fields, so each must be picked before publishing.
	 */
	public int salaryScore, liveScore, developScore, strengthScore;
	public CpCompanyScore score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_score);
		
		initViews();
		// initViews must run first because it sets companyId, which loadScore sends.
		loadScore();
	}
	
	private void submitScore() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("company_id", "" + companyId);
		params.put("sc_live", "" + liveScore);
		params.put("sc_develop", "" + developScore);
		// strengthScore goes out as sc_work, matching showScores, which puts sc_work into
		// strengthText.
		params.put("sc_work", "" + strengthScore);
		params.put("sc_salary", "" + salaryScore);

		String url = "https://www.service.example/API/index.php?r=company/scoreCreate";
		new ApiClient(this).postUrl(params, url, new ResultCallback<String>() {

			@Override
			public void onSuccess(final String obj) {
				CompanyScoreActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(obj);
							if (json.getInt("return_code") == 1000) {
								ToastUtil.showToast(context, "评分完毕，感谢您的参与！");
								// The screen closes only on return_code 1000; other codes show the
								// server message and keep the picked ratings.
								finish();
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {
						}
					}

				});
			}

			@Override
			public void onFailure(String code, final String msg) {
				CompanyScoreActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
					}

				});
			}

		});
	}

	private void loadScore() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("company_id", "" + companyId);
		String url = "https://www.service.example/API/index.php?r=company/scoreDetail";
		new ApiClient(context).postUrl(params, url, new ResultCallback<String>() {

			@Override
			public void onSuccess(final String obj) {
				CompanyScoreActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(obj);
							if (json.getInt("return_code") == 1000) {
								String dataJson = json.getString("data");
								JSONObject dataObj = new JSONObject(dataJson);
								// is_score 1 means a score exists and is parsed and shown; any
								// other value leaves the text views as laid out.
								if (dataObj.getInt("is_score") == 1) {
									score = JsonUtils.parseObject(dataObj.getString("score"), new CpCompanyScore());
									displayScores(CompanyScoreActivity.this);
								}
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {
						}
					}

				});
			}

			@Override
			public void onFailure(String code, final String msg) {
				CompanyScoreActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
					}

				});
			}

		});
	}

	private void initViews() {
		context = this;
		// A missing extra gives 0, which is still sent as company_id by both requests.
		companyId = getIntent().getIntExtra("company_id", 0);
		AppSettings.init(context);
		companyNameText = (TextView) findViewById(R.id.tv_company);
		companyNameText.setText(getIntent().getStringExtra("name"));
		scoreText = (TextView) findViewById(R.id.tv_score);
		publishButton = (TextView) findViewById(R.id.btn_publish);
		salaryText = (TextView) findViewById(R.id.tv_salary);
		liveText = (TextView) findViewById(R.id.tv_live);
		developText = (TextView) findViewById(R.id.tv_develop);
		strengthText = (TextView) findViewById(R.id.tv_strength);
		publishButton.setOnTouchListener(ToastUtil.touchListener);
		publishButton.setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.wrap_back);
		backLayout.setOnTouchListener(ToastUtil.touchListener);
		backLayout.setOnClickListener(this);
		findViewById(R.id.rl_salary).setOnClickListener(this);
		findViewById(R.id.rl_strength).setOnClickListener(this);
		findViewById(R.id.rl_develop).setOnClickListener(this);
		findViewById(R.id.rl_live).setOnClickListener(this);
	}
	
	private void showScores() {
		// Uses the same suffix as the dialog callbacks in onClick, so loaded and picked values
		// look alike.
		developText.setText(score.getSc_develop() + "分");
		salaryText.setText(score.getSc_salary() + "分");
		strengthText.setText(score.getSc_work() + "分");
		liveText.setText(score.getSc_live() + "分");
	}

	/**
	 * Static forwarder used from the loadScore callback on the UI thread.
	 */
	public static void displayScores(CompanyScoreActivity activity) {
		activity.showScores();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wrap_back:
				finish();
				break;
			case R.id.btn_publish:
				// All four must be nonzero, e.g. ratings 4, 3, 0 and 5 show a prompt instead of
				// submitting.
				if (salaryScore == 0 || liveScore == 0 || developScore == 0 || strengthScore == 0) {
					ToastUtil.showToast(context, "请评分");
				} else {
					submitScore();
				}
				break;
			case R.id.rl_salary:
				OptionDialog.showCompanyScoreDialog(context, new DataCallback() {
					@Override
					public void onData(Object data) {
						// The dialog hands back the chosen value as a string; it is shown with the
						// suffix and parsed into salaryScore, which the publish check and
						// submitScore read.
						String val = (String) data;
						salaryText.setText(val + "分");
						salaryScore = Integer.valueOf(val);
					}
				}).show();
				break;
			case R.id.rl_strength:
				OptionDialog.showCompanyScoreDialog(context, new DataCallback() {
					@Override
					public void onData(Object data) {
						// Same pattern as the salary row, filling strengthScore, which is sent as
						// sc_work.
						String val = (String) data;
						strengthText.setText(val + "分");
						strengthScore = Integer.valueOf(val);
					}
				}).show();
				break;
			case R.id.rl_develop:
				OptionDialog.showCompanyScoreDialog(context, new DataCallback() {
					@Override
					public void onData(Object data) {
						// Same pattern, filling developScore, sent as sc_develop.
						String val = (String) data;
						developText.setText(val + "分");
						developScore = Integer.valueOf(val);
					}
				}).show();
				break;
			case R.id.rl_live:
				OptionDialog.showCompanyScoreDialog(context, new DataCallback() {
					@Override
					public void onData(Object data) {
						// Same pattern, filling liveScore, sent as sc_live.
						String val = (String) data;
						liveText.setText(val + "分");
						liveScore = Integer.valueOf(val);
					}
				}).show();
				break;
		}
	}

}
