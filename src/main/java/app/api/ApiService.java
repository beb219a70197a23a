package app.api;

import com.evtavia.mobile.bean.SimpleReturn;

import java.util.HashMap;
import java.util.Map;

/**
 * Each method takes a mutable params map. ApiClient adds token, uid and appVersion to the caller's
 * map, and the Qiniu, WeChat and Alipay token calls also add accessK and secretK. Pass a fresh map
 * per call, because a reused map keeps these entries.
 */
public interface ApiService {
    /**
     * 心跳包
     * @param params
     * @param resultCallback
     */
    public void sendHeartBeat(HashMap<String,String> params,ResultCallback<String> resultCallback);
    /**
     * 使用短信验证码登陆
     * @param params
     * @param resultCallback
     */
    public void loginBySms(HashMap<String,String> params,ResultCallback<String> resultCallback);
    /**
     * 获取七牛token
     * @param params
     * @param resultCallback
     */
    public void getQiniuToken(Map<String,String> params,ResultCallback<String> resultCallback);
    /**
     * 登陆
     * @param params
     * @param resultCallback
     */
    public void login(HashMap<String,String> params,ResultCallback<String> resultCallback);
    /**
     * 获取微信下单token
     * @param params
     * @param resultCallback
     */
    public void getWechatPayToken(HashMap<String,String> params,ResultCallback<String> resultCallback);
    /**
     * 获取支付宝下单token
     * @param params
     * @param resultCallback
     */
    public void getAlipayToken(HashMap<String,String> params,ResultCallback<String> resultCallback);
    /**
     * 提交请求并解析为SimpleReturn（显示等待框）
     * @param params
     * @param url
     * @param resultCallback
     */
    public void postForResult(Map<String,String> params,String url, ResultCallback<SimpleReturn> resultCallback);
    /**
     * 提交请求，返回原始字符串
     * @param params
     * @param url
     * @param resultCallback
     */
    public void postUrl(Map<String,String> params,String url, ResultCallback<String> resultCallback);
}
