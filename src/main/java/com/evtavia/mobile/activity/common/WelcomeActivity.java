/*
 * Runs the first-launch welcome screen. It shows a pager of welcome pages with one dot indicator
 * per page, opens a consent dialog while the privacy flag is unset, and on confirmation starts the
 * social SDK, handles the deep link and posts device details. Runtime permissions are asked one at
 * a time: each grant re-enters requestRuntimePermissions, which asks for whatever is still
 * missing. Each denial shows a PermissionDialog that can retry the chain or finish the activity.
 * The enter button hands off to LoginActivity, and every onResume re-runs initSdk.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.GuidePagerAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.SocialSdkSetup;
import app.ui.dialog.PermissionDialog;
import app.ui.dialog.PrivacyDialog;
import app.util.DeviceInfo;
import app.util.PermissionUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.auth.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Points at this activity; onCreate sets it before showPrivacyDialog, which passes it to the
     * dialog and the network client.
     */
    public Context context;
    public TextView enterRegister;
    /**
     * Holds the PermissionDialog that showPermissionDialog creates once and reuses for every later
     * denial; dismissPrivacyDialog also checks it.
     */
    public PermissionDialog privacyDialog;
    /**
     * The page views and the indicator dots are matched by index: onPageSelected uses the pager
     * position to pick a dot, so both lists must hold the same number of entries (one each, or
     * four each).
     */
    public List<View> pageViews = new ArrayList<>();
    public List<ImageView> indicators = new ArrayList<>();
    public ViewPager viewPager;
    // Set while a system permission request is pending.
    public boolean permissionPending = false;

    /**
     * A pending request only clears the flag and returns. Otherwise, a dialog that is showing is
     * dismissed and the permission chain starts again.
     */
    private void dismissPrivacyDialog() {
        if (permissionPending) {
            permissionPending = false;
            return;
        }
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            requestRuntimePermissions();
        }
    }

    /**
     * Called from onResume, so AppSettings.init runs again each time the activity comes back to
     * the foreground, not just once.
     */
    private void initSdk() {
        YMApplication.getInstance().getUserInfo();
        AppSettings.init(this);
    }

    // Asks for location first (request code 1003), then storage (request code 1002).
    private void requestRuntimePermissions() {
        // Storage is checked only after location is held; when both are held nothing is requested
        // and permissionPending keeps its current value.
        if (PermissionUtils.hasLocationPermission(this)) {
            if (!PermissionUtils.hasStoragePermission(this)) {
                this.permissionPending = true;
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1002);
                return;
            }
            return;
        }
        this.permissionPending = true;
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1003);
    }

    private void showPrivacyDialog() {
        // Shown only while the privacy flag is false; confirming saves it as true, so later
        // launches skip the dialog, while cancelling closes the welcome screen.
        if (!AppSettings.getInstance().isPrivacyHint()) {
            new PrivacyDialog(this.context, new PrivacyDialog.PrivacyListener() {
                @Override
                public void onCancel() {
                    WelcomeActivity.this.finish();
                }
                @Override
                public void onConfirm() {
                    // The flag is saved first, then the social SDK and its platforms are set up,
                    // and only then do deep-link handling and the device upload run, so none of
                    // them happen before consent.
                    AppSettings.getInstance().setPrivacyHint(true);
                    SocialSdkSetup.initSdk(WelcomeActivity.this.context);
                    SocialSdkSetup.configurePlatforms();
                    WelcomeActivity.this.handleDeepLink();
                    WelcomeActivity.this.uploadDeviceInfo();
                }
            }).show();
        }
    }

    private void uploadDeviceInfo() {
        // The device type and channel are fixed values, while the id, model and OS version come
        // from DeviceInfo on each call.
        HashMap<String, String> params = new HashMap<>();
        params.put("device", "1");
        params.put("device_id", DeviceInfo.getDeviceId(this.context));
        params.put("model", DeviceInfo.getModel());
        params.put("system", DeviceInfo.getSystemVersion());
        params.put("channel", "vivoMarket");
        new ApiClient(this.context).postUrl(params, "https://www.app.example/API/index.php?r=user/downloadLog", new ResultCallback<String>() {
            // Network failures are ignored, so the upload never blocks or alters the welcome flow.
            @Override
            public void onFailure(final String message, final String errorCode) {
            }

            @Override
            public void onSuccess(final String body) {
                // The result is handled on the UI thread; any return_code other than 1000 toasts
                // return_info, and unparseable bodies are dropped.
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("return_code") != 1000) {
                                ToastUtil.showToast(WelcomeActivity.this.context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        this.enterRegister = (TextView) findViewById(R.id.enter_register);
        this.enterRegister.setOnTouchListener(ToastUtil.TOUCH_LISTENER);
        this.enterRegister.setOnClickListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        LayoutInflater inflater = getLayoutInflater();
        // In market-check mode there is one page and one dot, and the dot row is hidden; otherwise
        // there are four pages and four dots.
        if (AppSettings.getInstance().isMarketCheck()) {
            this.indicators.add((ImageView) findViewById(R.id.iv_circle_1));
            this.pageViews.add(inflater.inflate(R.layout.item_welcome_fake, null));
            findViewById(R.id.ll_point).setVisibility(View.GONE);
        } else {
            this.indicators.add((ImageView) findViewById(R.id.iv_circle_1));
            this.indicators.add((ImageView) findViewById(R.id.iv_circle_2));
            this.indicators.add((ImageView) findViewById(R.id.iv_circle_3));
            this.indicators.add((ImageView) findViewById(R.id.iv_circle_4));
            this.pageViews.add(inflater.inflate(R.layout.item_welcome_social, null));
            this.pageViews.add(inflater.inflate(R.layout.item_welcome_job, null));
            this.pageViews.add(inflater.inflate(R.layout.item_welcome_joining, null));
            this.pageViews.add(inflater.inflate(R.layout.item_welcome_report, null));
        }
        this.viewPager.setAdapter(new GuidePagerAdapter(this.pageViews));
        this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 2 of 4 greys dots 0, 1 and 3, and then the next line
                // sets dot 2 to the main colour.
                for (int i = 0; i < WelcomeActivity.this.indicators.size(); i++) {
                    if (i != position) {
                        WelcomeActivity.this.indicators.get(i).setImageResource(R.drawable.icon_circle_grey);
                    }
                }
                WelcomeActivity.this.indicators.get(position).setImageResource(R.drawable.icon_circle_main);
            }
        });
    }

    public void onClick(View view) {
        // Login opens and the welcome screen finishes, so Back does not come back here.
        if (view.getId() == R.id.enter_register) {
            startActivity(new Intent(this.context, LoginActivity.class));
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before showPrivacyDialog, which hands this.context to PrivacyDialog.
        this.context = this;
        setContentView(R.layout.activity_welcome);
        initViews();
        checkMarketStatus();
        showPrivacyDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1002 is the storage request and 1003 the location request; other codes are ignored.
        // On denial, the settings option is enabled when the system says no rationale should be
        // shown for that permission.
        if (requestCode != 1002) {
            if (requestCode == 1003) {
                if (PermissionUtils.isGranted(grantResults)) {
                    // After location is granted, this call goes on to request storage if it is
                    // still missing.
                    requestRuntimePermissions();
                } else {
                    showPermissionDialog("", "地理位置", !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION"));
                }
            }
        } else if (PermissionUtils.isGranted(grantResults)) {
            // After storage is granted, this call finds both permissions held and requests nothing
            // more.
            requestRuntimePermissions();
        } else {
            showPermissionDialog("", "存储", !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"));
        }
    }

    public void onResume() {
        // The settings and user info are refreshed before the base class resumes.
        initSdk();
        super.onResume();
    }

    private void showPermissionDialog(String title, String permission, boolean showSettings) {
        // The dialog is built on the first denial only; later calls just show it again with the
        // new text and settings flag.
        if (this.privacyDialog == null) {
            this.privacyDialog = new PermissionDialog(this, new PermissionDialog.PermissionListener() {
                @Override
                public void onCancel() {
                    WelcomeActivity.this.finish();
                }

                @Override
                public void onResult(boolean goToSettings) {
                    // A result without going to settings retries the permission chain; the
                    // settings path does nothing further here.
                    if (!goToSettings) {
                        WelcomeActivity.this.requestRuntimePermissions();
                    }
                }
            });
        }
        this.privacyDialog.showHint(title, permission, showSettings);
    }
}
