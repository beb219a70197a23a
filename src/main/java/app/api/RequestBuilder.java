package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evtavia.mobile.YMApplication;

import g.c0;
import g.s;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    /**
     * Returns versionCode as text, or an empty string if the package lookup fails.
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
    /**
     * params must be non-null: it is written to before any check, and the caller's map keeps the
     * added token, uid and appVersion entries.
     */
    public c0 buildRequest(String url, HashMap<String, String> params, Context context){

        if(YMApplication.j().g()!=null&&!YMApplication.j().g().equals("")){
            params.put("token",YMApplication.j().g());
        }
        if(YMApplication.j().h()!=null){
            params.put("uid",""+YMApplication.j().h().getUid());
        }
        params.put("appVersion", getAppVersion(context));

        s.a_2 formBuilder = new s.a_2();

        if (params != null & params.size() > 0) {
            for (Map.Entry<String, String> entry: params.entrySet()) {
                formBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        c0 request = new c0.a_2()
                .b(url)
                .c(formBuilder.a())
                .a();
        // This is a log copy only. The form body gets the real values, while token and secretK are
        // masked here. The string starts with "&" so it joins the URL, e.g.
        // "...r=user/login&appVersion=12&token=***", with entry order following HashMap iteration.
        String data="&";
        if (params != null & params.size() > 0) {
            int as=params.size();
            int i=0;
            for (Map.Entry<String, String> entry: params.entrySet()) {
                String value = entry.getValue();
                // 日志中不输出凭据
                if ("token".equals(entry.getKey()) || "secretK".equals(entry.getKey())) {
                    value = "***";
                }
                data += entry.getKey() + "=" + value;
                i++;
                if(i!=as){
                    data+="&";
                }
            }
        }
        Log.i("postUrl","网络请求URL："+url+data);
        return request;
    }
}
