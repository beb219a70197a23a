/*
 * Shows an about screen whose text depends on two AppSettings flags, and offers three rows. Two
 * rows open titled web pages through Navigator, and the third shows a cooperation dialog. The
 * market-check flag wins over the ad-check flag. With neither flag set, the layout's own text
 * stays.
 */
package com.evtavia.mobile.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.AppSettings;
import app.activity.MainActivity2;
import app.ui.dialog.CooperateDialog;
import app.util.Navigator;

import com.evtavia.mobile.R;

public class AboutYouMaoActivity extends MainActivity2 implements View.OnClickListener {
	public TextView aboutText;
	
	public Context context;
	
	private void initViews() {
		context = this;
		
		aboutText = (TextView)findViewById(R.id.tv_about);
		if(AppSettings.getInstance().isMarketCheck()){
			aboutText.setText(getText(R.string.about_market_check));
		}else if(AppSettings.getInstance().isAdCheck()){
			aboutText.setText(getText(R.string.about_ads_youmao));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_youmao);
		
		// initViews runs before the click listeners are attached, so context is assigned before
		// any click handler uses it.
		initViews();
		
		findViewById(R.id.rl_agreement).setOnClickListener(this);
		findViewById(R.id.rl_privacy).setOnClickListener(this);
		findViewById(R.id.rl_cooperate).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_agreement:
			Navigator.openWebPage(context, "用户协议", "http://www.service-host.example/u.php/Index/mobile/agreement");
			break;
		case R.id.rl_privacy:
			Navigator.openWebPage(context, "隐私政策", "http://www.service-host.example/u.php/Index/index/privacy");
			break;
		case R.id.rl_cooperate:
			new CooperateDialog(context, "如果您有商务合作需求【包括不限于工作机会、产教融合、生意项目等】，请加下方企业微信").show();
			break;
		}
	}
}
