/*
 * Sends the app's backend calls as asynchronous form POSTs over OkHttp and hands each reply to a
 * ResultCallback, either as the raw body text or, in postForResult, parsed into a SimpleReturn.
 * Every method takes the same path: RequestBuilder.buildRequest adds session and version fields to
 * the params map and builds the POST, enqueue runs it on an OkHttp thread, and the callback then
 * gets either the connect_error string after an IOException or the body. Four methods
 * (sendHeartBeat, getQiniuToken, postForResult, postUrl) first pass the body to checkSession,
 * which can log the user out on return_code 999. The three token calls add a time-based accessK
 * and secretK pair before building, and only postForResult drives the shared static progress
 * dialog.
 */
package app.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.util.JsonUtils;
import app.util.SecretUtils;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.WelcomeActivity;
import com.evtavia.mobile.bean.SimpleReturn;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds a new OkHttpClient and stores it in httpClient, so the field only refers to the most
 * recent request's client.
 */
public class ApiClient extends RequestBuilder implements ApiService {
	public OkHttpClient httpClient;
	/**
	 * Used to build each request, to read resource strings inside the callbacks, for the progress
	 * dialog and to start WelcomeActivity, so it has to stay usable until every enqueued call has
	 * answered.
	 */
	public Context context;
	/**
	 * Static, so one dialog is shared across all ApiClient instances; it is null whenever nothing
	 * is showing after dismissProgress.
	 */
	public static ProgressDialog loadingDialog;

	public ApiClient(Context context){
	    this.context = context;
    }
    @Override
    public void sendHeartBeat(HashMap<String, String> params, final ResultCallback<String> resultCallback) {
        httpClient = new OkHttpClient();
        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp worker thread
        // rather than on the caller's thread.
        httpClient.newCall(buildRequest("https://www.jobapp.example/API/index.php?r=setting/heartBeat",params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport errors such as a refused connection or a timeout arrive here,
                // reported with code "200" and the localized connect_error message.
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not looked at, so any reply the server sends, error statuses
                // included, reaches onSuccess as text; string() can be read only once, hence the
                // single local copy.
                String body=response.body().string();
                // Runs before onSuccess, so on return_code 999 the user info is already cleared
                // and WelcomeActivity started by the time the caller sees the body.
                checkSession(body);
                resultCallback.onSuccess(body);
            }
        });
    }

    @Override
    public void loginBySms(HashMap<String, String> params, final ResultCallback<String> resultCallback) {
        httpClient = new OkHttpClient();
        httpClient.newCall(buildRequest("https://www.jobapp.example/API/index.php?r=user/loginBySms",params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body=response.body().string();
                // Login replies skip checkSession, so a return_code of 999 here leaves the stored
                // user info untouched.
                resultCallback.onSuccess(body);
            }
        });
    }

    @Override
    public void getQiniuToken(Map<String, String> params, final ResultCallback<String> resultCallback) {
        // Whole seconds since the Unix epoch; its decimal string is sent as accessK.
        long timestamp = System.currentTimeMillis()/1000;
        String access = String.valueOf(timestamp);
        // Writes into the caller's map, and buildRequest later adds token, uid and appVersion to
        // the same map, so the caller sees those keys afterwards.
        params.put("accessK", access);
        // The secret depends only on the last five characters of the seconds string, e.g.
        // "1111122222" gives "22222"; substring needs at least five digits, which any present-day
        // seconds count has.
        String secret = SecretUtils.createSecret(access.substring(access.length()-5,access.length()));
        params.put("secretK", secret);
        httpClient = new OkHttpClient();
        httpClient.newCall(buildRequest("https://www.jobapp.example/API/qiniu/upload_token.php",params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body=response.body().string();
                checkSession(body);
                resultCallback.onSuccess(body);
            }
        });
    }

    @Override
    public void login(HashMap<String, String> params, final ResultCallback<String> resultCallback) {
        httpClient = new OkHttpClient();
        httpClient.newCall(buildRequest("https://www.jobapp.example/API/index.php?r=user/login",params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body=response.body().string();
                resultCallback.onSuccess(body);
            }
        });
    }

    @Override
    public void getWechatPayToken(HashMap<String, String> params, final ResultCallback<String> resultCallback) {
        // Same accessK and secretK scheme as getQiniuToken, recomputed per call so each request
        // carries its own second count.
        long timestamp = System.currentTimeMillis()/1000;
        String access = String.valueOf(timestamp);
        params.put("accessK", access);
        String secret = SecretUtils.createSecret(access.substring(access.length()-5,access.length()));
        params.put("secretK", secret);
        httpClient = new OkHttpClient();
        httpClient.newCall(buildRequest("https://www.jobapp.example/API/pay/wxpay/pay_token.php",params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body=response.body().string();
                // Pay-token replies are passed on without checkSession, like the two login calls.
                resultCallback.onSuccess(body);
            }
        });
    }

    @Override
    public void getAlipayToken(HashMap<String, String> params, final ResultCallback<String> resultCallback) {
        long timestamp = System.currentTimeMillis()/1000;
        String access = String.valueOf(timestamp);
        params.put("accessK", access);
        String secret = SecretUtils.createSecret(access.substring(access.length()-5,access.length()));
        params.put("secretK", secret);
        httpClient = new OkHttpClient();
        httpClient.newCall(buildRequest("https://www.jobapp.example/API/pay/alipay/pay_token.php",params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body=response.body().string();
                resultCallback.onSuccess(body);
            }
        });
    }

    @Override
    public void postForResult(Map<String, String> params,String url, final ResultCallback<SimpleReturn> resultCallback) {
        // Shown before the call is queued; both callback paths below end with hideProgress, so the
        // dialog goes away whether the call fails or returns.
        showProgress(context, context.getString(R.string.waiting));
        httpClient = new OkHttpClient();
        httpClient.newCall(buildRequest(url,params,context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body=response.body().string();
                checkSession(body);
                // Set before onSuccess is called, so an exception thrown inside the caller's
                // onSuccess is printed but does not lead to a second, onFailure, callback.
                boolean parsed = false;
                try {
                    // parseObject returns null for a body it can't parse.
                    SimpleReturn simple = JsonUtils.parseObject(body, new SimpleReturn());
                    parsed = simple != null;
                    if (parsed) {
                        resultCallback.onSuccess(simple);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when parseObject returns null or throws; the caller gets the same
                // connect_error message as for a network failure.
                if (!parsed) {
                    resultCallback.onFailure("200",context.getResources().getString(R.string.connect_error));
                }
                hideProgress();
            }
        });
    }
	@Override
	public void postUrl(Map<String, String> params, String url, final ResultCallback<String> resultCallback) {
		httpClient = new OkHttpClient();
		httpClient.newCall(buildRequest(url, params, context)).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				resultCallback.onFailure("200", context.getResources().getString(R.string.connect_error));

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				// Goes through checkSession like postForResult but shows no dialog and passes the
				// raw text on without parsing.
				checkSession(body);

				resultCallback.onSuccess(body);
			}
		});
	}



    /**
     * A null or empty message shows nothing. An existing dialog keeps its first context and
     * message; only the first call after a dismiss builds a new one from these arguments.
     */
    public static void showProgress(Context context, String message) {
        if(!TextUtils.isEmpty(message)) {
            if (null == loadingDialog) {
                loadingDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                loadingDialog.setMessage(message);
            }try{
                // If show() throws, the exception is ignored and loadingDialog keeps its
                // reference, so a later dismissProgress still clears it.
                loadingDialog.show();
            }catch ( Exception e){
            }
        }
    }
    public static void dismissProgress(){
        if(loadingDialog != null){

            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            } finally {
                // Cleared in finally so that even when dismiss throws, the next showProgress
                // builds a fresh dialog.
                loadingDialog = null;
            }
        }
    }
    public static void hideProgress(){
        // Alias of dismissProgress, used by the postForResult callbacks.
        dismissProgress();
    }
    /**
     * Logs every body at error level. If the body parses as JSON with return_code 999 and getUserInfo() is
     * non-null, it passes null to setUserInfo() and starts WelcomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
     * Bodies that are not JSON or lack return_code are only logged.
     */
    private void checkSession(String result) {
        Log.e("postUrl", "Request data = "+result);
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("return_code") == 999) {
                // Only a 999 reply that finds user info still set clears it and opens
                // WelcomeActivity; further 999 replies after that are just logged.
                if(YMApplication.getInstance().getUserInfo()!=null){
                    YMApplication.getInstance().setUserInfo(null);
                    context.startActivity(new Intent(context, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
