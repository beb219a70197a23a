/*
 * Keeps app-wide settings in one private SharedPreferences file: flags, the chosen city, promotion
 * parameters from installs and shared links, and cached lists such as the cart, image-viewer
 * pictures, mall search history and business tag options. Public getters and setters map to fixed
 * keys through private helpers. Lists are written as JSON by a Jackson ObjectMapper and read back
 * through JsonUtils.parseList. Writes use apply, so a new value is visible at once in memory while
 * the disk write happens in the background.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.JsonUtils;

import com.evtavia.mobile.bean.CpCompanyPhoto;
import com.evtavia.mobile.bean.NodeFile;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.SearchTag;
import com.evtavia.mobile.bean.ZsSelectionItem;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * App settings kept in SharedPreferences. Lists are stored as JSON text. init must run before
 * getInstance.
 */
public class AppSettings {

    public static final String PREFS_NAME = "app_settings";

    /**
     * Null until init runs; getInstance returns this field as is.
     */
    public static AppSettings instance;

    public Context appContext;
    public SharedPreferences prefs;

    public AppSettings(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance on the first call, and again only when the application changes.
     */
    public static void init(Context context) {
        // The application context is kept, not the caller's, so the settings do not hold on to an
        // Activity; the given context is used only if that lookup returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // Compared by reference, so repeated init calls with the same application keep the
        // existing instance and its preferences.
        if (instance == null || instance.appContext != appContext) {
            instance = new AppSettings(appContext);
        }
    }

    public static AppSettings getInstance() {
        return instance;
    }

    private String getString(String key) {
        // A missing key reads as "", so the string getters built on this return "" rather than
        // null. Storing null through putString removes the key, so it also reads back as "".
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply reports no result; a failed disk write is not seen by the caller.
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        // Absent flags read false, so market check, privacy hint and the click hints all start
        // off.
        return prefs.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * type is a sample instance such as new ProductInfo(), passed to JsonUtils.parseList with the
     * text. A missing or empty value gives a new empty list without parsing.
     */
    private <T> List<T> getList(String key, T type) {
        String json = prefs.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<T>();
        }
        return JsonUtils.parseList(json, type);
    }

    /**
     * A null list removes the key, so the next read returns an empty list; an empty list is stored
     * as "[]". If serialisation throws, the error is printed and the previously stored value
     * stays.
     */
    private void putList(String key, List<?> list) {
        if (list == null) {
            prefs.edit().remove(key).apply();
            return;
        }
        try {
            putString(key, new ObjectMapper().writeValueAsString(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 应用市场审核状态
    public boolean isMarketCheck() {
        return getBoolean("market_check");
    }

    public void setMarketCheck(boolean marketCheck) {
        putBoolean("market_check", marketCheck);
    }

    public boolean isAdCheck() {
        return getBoolean("ad_check");
    }

    // 隐私政策已确认
    public boolean isPrivacyHint() {
        return getBoolean("privacy_hint");
    }

    public void setPrivacyHint(boolean privacyHint) {
        putBoolean("privacy_hint", privacyHint);
    }

    public boolean isMatchHomeClick() {
        return getBoolean("match_home_click");
    }

    public void setMatchHomeClick(boolean click) {
        putBoolean("match_home_click", click);
    }

    public boolean isChatHintClick() {
        return getBoolean("chat_hint_click");
    }

    public void setChatHintClick(boolean click) {
        putBoolean("chat_hint_click", click);
    }

    // 城市; until one is chosen, 苏州 (0512), the default of the city screens
    public String getCityCode() {
        // Code and name fall back separately, so setting only one leaves the other at its Suzhou
        // default.
        return prefs.getString("city_code", "0512");
    }

    public void setCityCode(String cityCode) {
        putString("city_code", cityCode);
    }

    public String getCityName() {
        return prefs.getString("city_name", "苏州");
    }

    public void setCityName(String cityName) {
        putString("city_name", cityName);
    }

    // 购物车
    public List<ProductInfo> getCartList() {
        return getList("cart_list", new ProductInfo());
    }

    public void setCartList(List<ProductInfo> cartList) {
        putList("cart_list", cartList);
    }

    // 大图浏览的图片
    public List<NodeFile> getNodeImages() {
        return getList("node_images", new NodeFile());
    }

    public void setNodeImages(List<NodeFile> nodeImages) {
        putList("node_images", nodeImages);
    }

    public void setCompanyAlbum(List<CpCompanyPhoto> photos) {
        // Stored as JSON under "company_album" in the same way as the other lists.
        putList("company_album", photos);
    }

    // 商城搜索
    public String getMallSearchHot() {
        // Hot searches are one plain string, not a JSON list, and read "" until set.
        return getString("mall_search_hot");
    }

    public void setMallSearchHot(String hot) {
        putString("mall_search_hot", hot);
    }

    public List<SearchTag> getMallSearchRecent() {
        return getList("mall_search_recent", new SearchTag());
    }

    public void setMallSearchRecent(List<SearchTag> recent) {
        putList("mall_search_recent", recent);
    }

    // 业务标签
    public List<ZsSelectionItem> getJobList() {
        return getList("job_list", new ZsSelectionItem());
    }

    public void setJobList(List<ZsSelectionItem> jobList) {
        putList("job_list", jobList);
    }

    public List<ZsSelectionItem> getJoiningType() {
        return getList("joining_type", new ZsSelectionItem());
    }

    public void setJoiningType(List<ZsSelectionItem> joiningType) {
        putList("joining_type", joiningType);
    }

    public List<ZsSelectionItem> getJoiningInvest() {
        return getList("joining_invest", new ZsSelectionItem());
    }

    public void setJoiningInvest(List<ZsSelectionItem> joiningInvest) {
        putList("joining_invest", joiningInvest);
    }

    // 安装时携带的推广参数
    public String getInstallUid() {
        // Each install and share parameter reads "" until set, so callers can test for empty
        // rather than null.
        return getString("install_uid");
    }

    public void setInstallUid(String uid) {
        putString("install_uid", uid);
    }

    public String getInstallType() {
        return getString("install_type");
    }

    public void setInstallType(String type) {
        putString("install_type", type);
    }

    public String getInstallParam() {
        return getString("install_param");
    }

    public void setInstallParam(String param) {
        putString("install_param", param);
    }

    public String getInstallWxUid() {
        return getString("install_wx_uid");
    }

    public void setInstallWxUid(String wxUid) {
        putString("install_wx_uid", wxUid);
    }

    // 链接携带的推广参数
    public String getShareUid() {
        return getString("share_uid");
    }

    public void setShareUid(String uid) {
        putString("share_uid", uid);
    }

    public String getShareType() {
        return getString("share_type");
    }

    public void setShareType(String type) {
        putString("share_type", type);
    }

    public String getShareParam() {
        return getString("share_param");
    }

    public void setShareParam(String param) {
        putString("share_param", param);
    }

    public String getShareWxUid() {
        return getString("share_wx_uid");
    }

    public void setShareWxUid(String wxUid) {
        putString("share_wx_uid", wxUid);
    }
}
