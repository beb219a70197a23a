package com.evtavia.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import app.common.AppSettings;
import app.state.AppConfig;
import app.state.AppState;
import app.util.JsonUtils;

import com.evtavia.mobile.bean.UserInfo;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The application. It keeps the logged-in user and token in SharedPreferences, so a login
 * survives restarts, and holds the unread counts the main screen shows as badges.
 */
public class YMApplication extends Application {

    public static final String PREFS_NAME = "ym_user";
    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_TOKEN = "token";

    public static YMApplication instance;

    public UserInfo userInfo;
    public String token;
    public boolean userLoaded = false;

    // Unread private messages (conversations).
    public int messageUnreadNum = 0;
    // Unread system notifications.
    public int notiUnreadNum = 0;
    public int couponNum = 0;

    public static YMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppState.appContext = this;
        setupPaths();
        AppSettings.init(this);
        FileDownloader.setup(this);
    }

    /**
     * Files are kept under the app's own storage: downloads and the cache on external storage
     * when it is there, in internal storage otherwise.
     */
    private void setupPaths() {
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        cacheDir.mkdirs();
        AppConfig.cachePath = cacheDir.getAbsolutePath();

        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            downloadDir = new File(getFilesDir(), "download");
        }
        downloadDir.mkdirs();
        AppConfig.downloadPath = downloadDir.getAbsolutePath();
        AppConfig.DOWNLOAD_DIR = AppConfig.downloadPath;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public UserInfo getUserInfo() {
        if (!userLoaded) {
            String json = prefs().getString(KEY_USER_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                userInfo = JsonUtils.parseObject(json, new UserInfo());
            }
            userLoaded = true;
        }
        return userInfo;
    }

    public UserInfo getCurrentUser() {
        return getUserInfo();
    }

    /**
     * Stores the user; null logs the user out.
     */
    public void setUserInfo(UserInfo user) {
        userInfo = user;
        userLoaded = true;
        SharedPreferences.Editor editor = prefs().edit();
        if (user == null) {
            editor.remove(KEY_USER_INFO);
        } else {
            try {
                editor.putString(KEY_USER_INFO, new ObjectMapper().writeValueAsString(user));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.apply();
    }

    public boolean isLogin() {
        return getUserInfo() != null;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public String getToken() {
        if (token == null) {
            token = prefs().getString(KEY_TOKEN, "");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public int getMessageUnreadNum() {
        return messageUnreadNum;
    }

    public void setMessageUnreadNum(int num) {
        messageUnreadNum = num;
    }

    public int getUnreadCount() {
        return getMessageUnreadNum();
    }

    public void setUnreadCount(int num) {
        setMessageUnreadNum(num);
    }

    public int getNotiUnreadNum() {
        return notiUnreadNum;
    }

    public void setNotiUnreadNum(int num) {
        notiUnreadNum = num;
    }

    public int getNotificationCount() {
        return getNotiUnreadNum();
    }

    /**
     * The count on the notice badge of the forum page, whose badge opens the notification list.
     */
    public int getMsgNum() {
        return getNotiUnreadNum();
    }

    public void setCouponNum(int num) {
        couponNum = num;
    }
}
