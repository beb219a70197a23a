/*
 * Edits an existing address or creates a new one, depending on whether AppState.defaultAddress is
 * set when the screen opens. fillFields copies that address into the text views and keeps its
 * district and city codes. The city row opens ChooseDistrictActivity for a result, and each other
 * row opens an input dialog that writes straight back to its view. Saving posts all fields, plus
 * aid when editing; on success it stores the returned address in AppState.defaultAddress and
 * closes. initViews must run before fillFields, because fillFields writes into the views that
 * initViews looks up.
 */
package com.evtavia.mobile.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.state.AppState;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.UserAddress;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 地址管理
 */
public class AddressUpdateActivity extends MainActivity2 implements View.OnClickListener {
	/**
	 * Request code that ties the district picker's result back to onActivityResult.
	 */
	public static final int REQUEST_CODE_DISTRICT = 1001;
	
	public TextView nameView, telView, detailView, cityView;
	public TextView saveButton, titleView;
	public RelativeLayout cityLayout, nameLayout, telLayout, detailLayout;
	
	/**
	 * Codes sent with the address. They come from the existing address or from the picker result,
	 * and stay null when adding until a district is chosen.
	 */
	public String districtCode;
	public String cityCode;
	/**
	 * Name returned by the picker, used only to set cityView. The name that gets saved is read
	 * from cityView's text.
	 */
	public String districtName;
	
	public Context context;
	
	/**
	 * Refuses to send unless the city, detail, name and phone views all hold text; a single empty
	 * field stops the whole save with one toast. It then posts those texts with the two codes,
	 * sending cityView's text as district_name.
	 */
	private void saveAddress(){
		if(cityView.getText().toString().equals("") 
				|| detailView.getText().toString().equals("")
				|| nameView.getText().toString().equals("")
				|| telView.getText().toString().equals("")){
			ToastUtil.showToast(context, "请填填写完整信息");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("district_name", cityView.getText().toString());
		params.put("district_code", districtCode);
		params.put("city_code", cityCode);
		params.put("address_detail", detailView.getText().toString());
		params.put("contact_name", nameView.getText().toString());
		params.put("contact_tel", telView.getText().toString());
		// aid is added only when an existing address is being edited; a new address is sent
		// without it.
		if(AppState.defaultAddress!=null){
			params.put("aid",AppState.defaultAddress.getAid()+"");
		}
		ApiClient apiClient = new ApiClient(this); 
		apiClient.postUrl(params,
				"https://www.service-host.example/API/index.php?r=location/addressUpdate",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String errorCode, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(context, message);
							}
						});
					}
					
					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {
							public void run() {
								try{
									JSONObject jsonObject = new JSONObject(response);
									int returnCode = jsonObject.getInt("return_code");
									// On success the returned address replaces
									// AppState.defaultAddress before the screen finishes, so the
									// shared state holds the saved record.
									if(returnCode==1000){
										JSONObject dataJSON = new JSONObject(jsonObject.getString("data"));
										AppState.defaultAddress = JsonUtils.parseObject(
												dataJSON.getString("address"), 
												new UserAddress());
										finish();
									}else{
										ToastUtil.showToast(context, jsonObject.getString("return_info"));
									}
								}catch(Exception ex){
								}
							}
						});
					}
				});
	}
	
	private void initViews(){
		context = this;
		cityLayout = (RelativeLayout)findViewById(R.id.rl_city);
		detailLayout = (RelativeLayout)findViewById(R.id.rl_detail);
		nameLayout = (RelativeLayout)findViewById(R.id.rl_ct_name);
		telLayout = (RelativeLayout)findViewById(R.id.rl_ct_tel);
		cityView = (TextView)findViewById(R.id.tv_city);
		detailView = (TextView)findViewById(R.id.tv_detail);
		nameView = (TextView)findViewById(R.id.tv_ct_name);
		telView = (TextView)findViewById(R.id.tv_ct_tel);
		saveButton = (TextView)findViewById(R.id.btn_save);
		titleView = (TextView)findViewById(R.id.tv_page_title);
		
		cityLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		telLayout.setOnClickListener(this);
	}
	
	private void fillFields(){
		if(AppState.defaultAddress!=null){
			cityView.setText(AppState.defaultAddress.getDistrict_name());
			detailView.setText(AppState.defaultAddress.getAddress_detail());
			nameView.setText(AppState.defaultAddress.getContact_name());
			telView.setText(AppState.defaultAddress.getContact_tel());
			districtCode = AppState.defaultAddress.getDistrict_code();
			cityCode = AppState.defaultAddress.getCity_code();
		}else{
			// With no address to edit the title switches to add mode; when editing, the layout's
			// title text stays.
			titleView.setText("添加地址");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_update);
		
		initViews();
		fillFields();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are read, so backing out of the picker keeps the previous
		// district, name and codes.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case REQUEST_CODE_DISTRICT:
				// The three extras are read together, so the codes sent on save match the name
				// shown in cityView.
				districtCode = data.getStringExtra("district_code");
				districtName = data.getStringExtra("district_name");
				cityCode = data.getStringExtra("city_code");
				cityView.setText(districtName);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_city:
			// The picker answers through onActivityResult under REQUEST_CODE_DISTRICT.
			startActivityForResult(new Intent(context, ChooseDistrictActivity.class), REQUEST_CODE_DISTRICT);
			break;
		case R.id.rl_detail:
			// Each text row opens a dialog preset with its view's current text. Confirming writes
			// the new text back; cancelling leaves it.
			EditTextDialog detailDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				public void onConfirm(String text) {
					detailView.setText(text);
				}
				public void onCancel() { }
			});
			detailDialog.setInputHint("请填写街道详细地址");
			detailDialog.setInputText(detailView.getText().toString());
			detailDialog.show();
			break;
		case R.id.rl_ct_name:
			EditTextDialog nameDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				public void onConfirm(String text) {
					nameView.setText(text);
				}
				public void onCancel() { }
			});
			nameDialog.setInputHint("请填写联系人");
			nameDialog.setInputText(nameView.getText().toString());
			nameDialog.show();
			break;
		case R.id.rl_ct_tel:
			EditTextDialog telDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				public void onConfirm(String text) {
					telView.setText(text);
				}
				public void onCancel() { }
			});
			telDialog.setInputHint("请填写联系电话");
			// Only the phone dialog calls setNumericInput; the detail and name dialogs keep the
			// default input.
			telDialog.setNumericInput();
			telDialog.setInputText(telView.getText().toString());
			telDialog.show();
			break;
		case R.id.btn_save:
			saveAddress();
			break;
		}
	}
}
