/*
 * Builds room requests (list, detail, winners, barrage and grab sign-up) and a per-user H5 link.
 * Each request method overwrites the shared static url and a fresh TreeMap params and posts them
 * through VolleyManager with the caller's callback, which alone receives the result. getChannelUrl
 * only builds and returns a string and sends nothing.
 */
package org.garrorio.app.model.remote;

import java.util.TreeMap;

import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;

/**
 * 功能:网络请求统一管理类
 */
public class RoomApi {

    private static String url;
    private static TreeMap<String, String> params;

    //拼接带用户id和渠道号的地址
    public static String getChannelUrl(){
        // Joins signH5Url, the current user's id and a fixed channel_id query, so
        // AppConfig.currentUser must be set; a null user makes getUserId throw
        // NullPointerException here.
        return AppConfig.signH5Url + AppConfig.currentUser.getUserId() + "?channel_id=1000";
    }

    //获取房间列表
    public static void getRoomList(String classId, int page, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/room/get_list";
        params = new TreeMap<String, String>();
        params.put("class_id", classId);
        // page is sent as its decimal string, e.g. 1 becomes "1"; classId goes unchanged.
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //发送弹幕
    public static void sendBarrage(String roomId, String content, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/barrage/send";
        params = new TreeMap<String, String>();
        params.put("room_id", roomId);
        // content is sent as given; no length or empty check is made before posting.
        params.put("content", content);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //拉取房间详情
    public static void getRoomDetail(String roomId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/room/detail";
        params = new TreeMap<String, String>();
        params.put("room_id", roomId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //拉取中奖用户列表
    public static void getVictoryUsers(String roomId, int page, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/grab_log/get_victory_users";
        params = new TreeMap<String, String>();
        params.put("room_id", roomId);
        // Paged like getRoomList, but scoped by room_id instead of class_id.
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //报名抓取
    public static void grabRoom(String roomId, int useMagic, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/room/grab";
        params = new TreeMap<String, String>();
        params.put("room_id", roomId);
        // useMagic is an int sent as its decimal string, e.g. 1 becomes "1".
        params.put("use_magic", String.valueOf(useMagic));
        VolleyManager.getInstance().post(url, params, callback);
    }

}
