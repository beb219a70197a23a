/*
 * Shows the logo briefly at launch and records the screen size. It then opens WelcomeActivity when
 * no user is logged in, or MainActivity otherwise. onCreate initialises AppSettings before
 * anything reads it and calls handleDeepLink only when isPrivacyHint is set. onResume counts
 * resumes so the splash closes when the user comes back to it, unless the static restartAnimation
 * flag makes the animation and navigation run again.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.activity.MainActivity2;
import app.common.AppSettings;
import app.state.AppState;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.bean.UserInfo;

public class SplashActivity extends MainActivity2 {
    public Context context;
    public ImageView logoView;
    public UserInfo currentUser;
    /**
     * The first onResume after onCreate sets this to 1; a value of 2 means the screen has returned
     * to the foreground.
     */
    public int resumeCount = 0;  //切到后台又恢复次数
    public static final int ANIMATION_DURATION = 300;
    /**
     * Static, so it is shared across instances; when it is true, every resume replays the logo
     * animation.
     */
    public static boolean restartAnimation = false;

    //获取屏幕尺寸
    private void measureScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // Stored globally in pixels for other screens to read.
        AppState.screenHeight = metrics.heightPixels;
        AppState.screenWidth = metrics.widthPixels;
    }

    private void initViews() {
        context = this;
        AppSettings.init(this);
        logoView = findViewById(R.id.iv_logo);
    }

    /**
     * The user is read when the fade starts, not when it ends. The fade runs from 0.9 to 1.0 alpha
     * over 300 ms, and its end picks the next screen.
     */
    private void startLogoAnimation() {
        currentUser = YMApplication.getInstance().getUserInfo();
        AlphaAnimation animation = new AlphaAnimation(0.9f, 1.0f);
        animation.setDuration(ANIMATION_DURATION);
        logoView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentUser == null) {
                    startActivity(new Intent(context, WelcomeActivity.class));
                } else {
                    startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        initViews();
        measureScreen();
        startLogoAnimation();
        checkMarketStatus();
        if (AppSettings.getInstance().isPrivacyHint()) {
            handleDeepLink();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
        if (restartAnimation) {
            startLogoAnimation();
        } else {
            // The first resume comes from launch; a later one means navigation has already
            // happened, so the splash closes itself.
            if (resumeCount > 1) {
                finish();
            }
        }
    }
}
