/*
 * Sends mall requests: a paged item list, one item's detail and an item exchange. Each method
 * overwrites the shared static url and params, then hands them with the callback to
 * VolleyManager.post.
 */
package org.garrorio.app.model.remote;

import java.util.TreeMap;

import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;

/**
 * 功能:网络请求统一管理类
 */
public class ItemApi {

    private static String url;
    private static TreeMap<String, String> params;

    //获取商城礼品列表
    public static void getMallItems(int page, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/item/mall";
        params = new TreeMap<String, String>();
        // page is sent as a decimal string, e.g. 3 becomes "3".
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //礼品详情
    public static void getItemDetail(String itemId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/item/detail";
        params = new TreeMap<String, String>();
        // itemId is sent as item_id unchanged; exchangeItem below uses the same key.
        params.put("item_id", itemId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //兑换礼品
    public static void exchangeItem(String itemId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/item/exchange";
        params = new TreeMap<String, String>();
        params.put("item_id", itemId);
        VolleyManager.getInstance().post(url, params, callback);
    }

}
