/*
 * Turns a URL and parameter map into an OkHttp POST with a form-encoded body, after adding the
 * session token, uid and app version code to that same map. An optional system property redirects
 * the request to another scheme, host and port, and a copy of the parameters with most values
 * masked is logged next to the final URL.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evtavia.mobile.YMApplication;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    /**
     * Returns versionCode as a decimal string, or an empty string if the package lookup fails, so
     * appVersion is always sent but may be blank.
     */
    public String getAppVersion(Context context){
        PackageManager manager = context.getPackageManager();
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }
    public Request buildRequest(String url, Map<String, String> params, Context context){

        // A null or empty token is left out; otherwise it replaces any token the caller already
        // put in params, and uid and appVersion below replace caller values the same way.
        if(YMApplication.getInstance().getToken()!=null&&!YMApplication.getInstance().getToken().equals("")){
            params.put("token",YMApplication.getInstance().getToken());
        }
        if(YMApplication.getInstance().getUserInfo()!=null){
            params.put("uid",""+YMApplication.getInstance().getUserInfo().getUid());
        }
        params.put("appVersion", getAppVersion(context));

        FormBody.Builder formBuilder = new FormBody.Builder();

        if (params != null & params.size() > 0) {
            for (Map.Entry<String, String> entry: params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // Setting "app.api.host" (e.g. http://127.0.0.1:8080) sends every request to that host instead.
        String apiHost = System.getProperty("app.api.host");
        if (apiHost != null && !apiHost.isEmpty()) {
            HttpUrl host = HttpUrl.get(apiHost);
            // Path and query are kept and only scheme, host and port change, e.g. with the
            // property pointing at a local port 8080 the heartbeat request still ends in
            // /API/index.php?r=setting/heartBeat.
            url = HttpUrl.get(url).newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build().toString();
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();
        // This is a log copy only. The form body gets the real values, while every value except
        // appVersion and uid is masked here. The string starts with "&" so it joins the URL, e.g.
        // "...r=user/login&appVersion=12&token=***", with entry order following HashMap iteration.
        String data="&";
        if (params != null & params.size() > 0) {
            int size=params.size();
            int i=0;
            for (Map.Entry<String, String> entry: params.entrySet()) {
                String value = entry.getValue();
                // 日志中不输出凭据
                if (!"appVersion".equals(entry.getKey()) && !"uid".equals(entry.getKey())) {
                    value = "***";
                }
                data += entry.getKey() + "=" + value;
                i++;
                if(i!=size){
                    data+="&";
                }
            }
        }
        Log.i("postUrl","网络请求URL："+url+data);
        return request;
    }
}
