/*
 * Sends login, payment and image-share requests through one lazily created WeChat API object
 * registered under APP_ID. Each public method builds a request and hands it to send, which shows a
 * toast when the client is missing or the request is refused. Replies arrive later in the wxapi
 * entry activities, which use the same getApi instance.
 */
package org.garrorio.app.model.wechat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.garrorio.app.bean.WechatPayInfo;
import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.dialog.DialogUtils;

/**
 * 微信登录、支付、分享; 结果由 org.garrorio.doll.wxapi 下的两个 Activity 转为广播305/306
 */
public class WechatHelper {
    // 与 UserApi.getWeixinToken 中的 appid 相同
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    private static IWXAPI api;

    /**
     * Created on first use from the app context and registered with the app id.
     */
    public static IWXAPI getApi() {
        // Built and registered on the first call and reused afterwards.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(MyApplication.getAppContext(), APP_ID, false);
            api.registerApp(APP_ID);
        }
        return api;
    }

    //微信授权登录, code 经 WXEntryActivity 以广播305送出
    public static void login(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value is only set here; the auth reply handler in WXEntryActivity does not
        // read it.
        req.state = "login";
        send(activity, req);
    }

    //微信支付, 结果经 WXPayEntryActivity 以广播306送出
    public static void pay(Activity activity, WechatPayInfo payInfo) {
        PayReq req = new PayReq();
        // Every field is copied unchanged from WechatPayInfo.
        req.appId = payInfo.getAppId();
        req.partnerId = payInfo.getPartnerId();
        req.prepayId = payInfo.getPrepayId();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNonceStr();
        req.timeStamp = payInfo.getTimeStamp();
        req.sign = payInfo.getSign();
        send(activity, req);
    }

    //分享图片到微信好友(toChat)或朋友圈
    public static void share(Activity activity, boolean toChat, Bitmap bitmap) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps transaction ids distinct between shares.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // toChat selects a chat session, otherwise the timeline.
        req.scene = toChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        send(activity, req);
    }

    private static void send(Activity activity, BaseReq req) {
        if (!getApi().isWXAppInstalled()) {
            DialogUtils.showToast(activity, "您尚未安装微信!");
        } else if (!getApi().sendReq(req)) {
            DialogUtils.showToast(activity, "微信调用失败!");
        }
    }
}
