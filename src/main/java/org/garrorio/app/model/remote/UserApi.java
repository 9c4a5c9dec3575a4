/*
 * Sends sign-up, login and account-binding requests, plus a version check, client logs and the
 * home grab records. Most methods overwrite the shared static url and params and post to
 * apiBaseUrl with the caller's callback. The two Weixin lookups instead make a GET to a full
 * api.weixin.qq.com URL with values in the query string and do not touch params. login and
 * weixinLogin share the /init endpoint and differ only in the keys they send. register is the one
 * method here with its own failure path.
 */
package org.garrorio.app.model.remote;

import android.text.TextUtils;

import java.io.File;
import java.net.URI;
import java.util.TreeMap;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DeviceInfo;
import org.garrorio.app.model.util.ImageUtil;

/**
 * 功能:网络请求统一管理类
 */
public class UserApi {

    private static String url;
    private static TreeMap<String, String> params;

    //发送短信
    public static void sendSmsCode(String mobile, int type, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/send_sms_code";
        params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        // type is sent as its decimal string beside the mobile number.
        params.put("type", String.valueOf(type));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //注册
    public static void register(String mobile, String smsCode, String nickname, String imagePath, ResponseCallback callback){
        // Building the request is guarded so that a failure to resolve or convert the avatar
        // reaches callback as a code 502 BaseInfo rather than as an exception.
        try {
            url = AppConfig.apiBaseUrl+"/user/reg";
            params = new TreeMap<String, String>();
            params.put("mobile", mobile);
            params.put("sms_code", smsCode);
            params.put("nickname", nickname);

            // The avatar is optional: for a null or empty imagePath neither img_data nor ext is
            // sent; otherwise imagePath must be an absolute file URI string, since new File(URI)
            // rejects anything else.
            if(!TextUtils.isEmpty(imagePath)){
                File imageFile = new File(new URI(imagePath));
                String imageData = ImageUtil.bitmapToBase64(imageFile.getAbsolutePath());
                params.put("img_data", imageData);
                params.put("ext", "jpg");
            }

            VolleyManager.getInstance().post(url, params, callback);
        }catch (Exception e){
            BaseInfo failInfo = new BaseInfo();
            failInfo.setCode(502);
            failInfo.setMessage("对不起, 未知错误");
            // Delivered directly from this method, not through VolleyManager.
            callback.onResponse(failInfo);
        }
    }

    //登录
    public static void login(String mobile, String smsCode, ResponseCallback callback){
        // Phone login posts to the same /init endpoint as weixinLogin, sending mobile and
        // sms_code.
        url = AppConfig.apiBaseUrl+"/init";
        params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("sms_code", smsCode);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //微信登录第一阶段
    public static void getWeixinToken(String code, ResponseCallback callback){
        // The authorization code is appended to the query string unchanged, and the request is a
        // GET with no form body.
        url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID"+
                "&secret=YOUR_WEIXIN_APP_SECRET"+
                "&code="+code+
                "&grant_type=authorization_code";
        VolleyManager.getInstance().get(url, callback);
    }

    //检测新版本
    public static void checkVersion(ResponseCallback callback){
        url = AppConfig.apiBaseUrl + "/init/get_new_version";
        params = new TreeMap<String, String>();
        // Sends this install's version code and OS name, both taken from DeviceInfo.
        params.put("version_code", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("system", DeviceInfo.getOsName());
        VolleyManager.getInstance().post(url, params, callback);
    }

    //微信登录
    public static void weixinLogin(String unionId, String openId, String nickname, String headImgUrl, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/init";
        params = new TreeMap<String, String>();
        params.put("union_id", unionId);
        params.put("open_id", openId);
        params.put("nickname", nickname);
        // All four values go to /init unchanged; no empty checks are made here.
        params.put("head_img_url", headImgUrl);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //绑定手机号
    public static void bindMobile(String mobile, String smsCode, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/bind_mobile";
        params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        // Uses the same mobile and sms_code keys as login, but posts to bind_mobile.
        params.put("sms_code", smsCode);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //发送客户端日志信息
    public static void uploadClientLog(String info, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/client_log/add";
        params = new TreeMap<String, String>();
        // info is the whole log text, sent as a single form field.
        params.put("info", info);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取首页抓取记录
    public static void getGrabIndex(ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/grab_log/get_index";
        params = new TreeMap<String, String>();
        // Test builds send get_logs_time "1"; other builds send the current time in whole seconds
        // by keeping the first 10 of the 13 millisecond digits, e.g. 1234567890123 becomes
        // "1234567890".
        if(DeviceInfo.isTestBuild()){
            params.put("get_logs_time", "1");
        }else{
            params.put("get_logs_time", String.valueOf(System.currentTimeMillis()).substring(0, 10));
        }
        VolleyManager.getInstance().post(url, params, callback);
    }

    //账号绑定微信
    public static void bindWeixin(String unionId, String openId, String nickname, String headImgUrl, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/user/bind_weixin";
        params = new TreeMap<String, String>();
        // Same four fields as weixinLogin, posted to bind_weixin instead of /init.
        params.put("union_id", unionId);
        params.put("open_id", openId);
        params.put("nickname", nickname);
        params.put("head_img_url", headImgUrl);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取微信用户信息
    public static void getWeixinUserInfo(String accessToken, String openId, ResponseCallback callback) {
        // accessToken and openId are placed in the query string as given; the response goes to
        // callback like the other calls.
        url = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openId;
        VolleyManager.getInstance().get(url, callback);
    }
}
