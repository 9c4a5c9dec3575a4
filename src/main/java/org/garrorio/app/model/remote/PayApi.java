/*
 * Sends VIP level and Weixin pay requests; each method rebuilds the shared static url and params
 * and passes them with the callback to VolleyManager.post, so results come back only through the
 * callback.
 */
package org.garrorio.app.model.remote;

import java.util.TreeMap;

import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;

/**
 * 功能:网络请求统一管理类
 */
public class PayApi {

    private static String url;
    private static TreeMap<String, String> params;

    //获取vip等级购买信息
    public static void getVipLevelDetail(int level, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user_vip_level/detail";
        params = new TreeMap<String, String>();
        // level is sent as its decimal string, e.g. 3 becomes "3".
        params.put("level", String.valueOf(level));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //调用微信统一下单接口
    public static void createWxOrder(String goodsId, String yuan, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/wxpay/unified_order";
        params = new TreeMap<String, String>();
        params.put("goods_id", goodsId);
        // yuan is passed through as the caller's string, with no parsing or formatting here.
        params.put("yuan", yuan);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //调用微信支付发货接口
    public static void sendWxPay(String transactionId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/wxpay/send";
        params = new TreeMap<String, String>();
        // The value named transactionId is sent under the key out_trade_no.
        params.put("out_trade_no", transactionId);
        VolleyManager.getInstance().post(url, params, callback);
    }
}
