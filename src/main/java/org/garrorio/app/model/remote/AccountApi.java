/*
 * Builds and sends account requests: addresses, shipping, system messages, wallet, score and
 * exchange-code logs, bag items, profile, avatar, nickname and invites. Each static method sets
 * the shared static url to apiBaseUrl plus an endpoint path, fills a fresh TreeMap of string
 * parameters and hands both, with the caller's callback, to VolleyManager.post. Results come back
 * only through the callback, since every method returns void. Numbers are sent as decimal strings.
 * getBagInfo is the one method that picks its endpoint from an argument, and changeHead the one
 * that reads a local file and can answer the callback itself.
 */
package org.garrorio.app.model.remote;

import android.text.TextUtils;

import java.io.File;
import java.net.URI;
import java.util.TreeMap;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.ImageUtil;

/**
 * 功能:网络请求统一管理类
 */
public class AccountApi {

    /**
     * Shared by every method in the class; each call overwrites it just before posting, so it
     * holds the endpoint of the most recent request.
     */
    private static String url;
    /**
     * Replaced by a new TreeMap in each method, so keys from an earlier request are dropped;
     * TreeMap keeps its keys in sorted order.
     */
    private static TreeMap<String, String> params;

    //添加地址
    public static void addAddress(AddressInfo info, ResponseCallback callback){
        // Address fields map onto form keys one to one, with getPhone sent as mobile and
        // getCodeCounty as area_code.
        url = AppConfig.apiBaseUrl+"/user_address/add";
        params = new TreeMap<String, String>();
        params.put("name", info.getName());
        params.put("mobile", info.getPhone());
        params.put("province_code", info.getCodeProvince());
        params.put("city_code", info.getCodeCity());
        params.put("area_code", info.getCodeCounty());
        params.put("address", info.getAddress());
        // Sending is left to VolleyManager; the outcome reaches the caller only through callback.
        VolleyManager.getInstance().post(url, params, callback);
    }

    //申请发货
    public static void applyExpress(String items, String remark, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/express/apply";
        params = new TreeMap<String, String>();
        // items and remark are passed through as the caller's strings, with no parsing or checks
        // here.
        params.put("items", items);
        params.put("remark", remark);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //检索我的报名记录
    public static void getMyGrabLog(String roomId, int searchType, int page, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/grab_log/get_mine";
        params = new TreeMap<String, String>();
        // TextUtils.isEmpty treats null and "" alike, so either one leaves room_id out of the
        // request entirely.
        if(!TextUtils.isEmpty(roomId)){
            params.put("room_id", roomId);
        }
        // searchType and page go as decimal strings, e.g. page 2 becomes "2".
        params.put("search_type", String.valueOf(searchType));
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //已读消息
    public static void readMessage(String messageIds, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/system_message/read";
        params = new TreeMap<String, String>();
        // messageIds is one string sent as is; any joining of several ids is done by the caller.
        params.put("message_ids", messageIds);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取钱包记录
    public static void getCashLog(int type, int page, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/cash_log/get_list";
        params = new TreeMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取系统消息列表
    public static void getSystemMessages(int page, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/system_message/get_list";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取未读消息数量
    public static void getUnreadMessageCount(ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/system_message/get_unread_cnt";
        params = new TreeMap<String, String>();
        // No arguments are needed, but an empty map is still passed so post has a params object.
        VolleyManager.getInstance().post(url, params, callback);
    }

    //编辑地址
    public static void editAddress(AddressInfo info, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user_address/edit";
        params = new TreeMap<String, String>();
        // Same fields as addAddress plus address_id, which identifies the record being edited.
        params.put("address_id", info.getAddressId());
        params.put("name", info.getName());
        params.put("mobile", info.getPhone());
        params.put("province_code", info.getCodeProvince());
        params.put("city_code", info.getCodeCity());
        params.put("area_code", info.getCodeCounty());
        params.put("address", info.getAddress());
        VolleyManager.getInstance().post(url, params, callback);
    }

    //删除消息
    public static void removeMessage(String messageId, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/system_message/remove";
        params = new TreeMap<String, String>();
        params.put("message_id", messageId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取积分记录
    public static void getScoreLog(int type, int page, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/score_log/get_list";
        params = new TreeMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取兑换码记录
    public static void getExchangeCodeLog(int page, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/exchange_code_log/get_list";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //全部已读
    public static void readAllMessages(ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/system_message/read_all";
        params = new TreeMap<String, String>();
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取某个状态下背包列表
    public static void getBagInfo(int status, int page, ResponseCallback callback){
        // params is created before the branch because only the else branch adds entries to it.
        params = new TreeMap<String, String>();
        // status 0 posts to get_bag_info with no parameters, so page is ignored; any other status,
        // e.g. 2 with page 1, posts to user_item/get_list with status "2" and page "1".
        if(status == 0){
            url = AppConfig.apiBaseUrl+"/user/get_bag_info";
        }else{
            url = AppConfig.apiBaseUrl+"/user_item/get_list";
            params.put("status", String.valueOf(status));
            params.put("page", String.valueOf(page));
        }
        VolleyManager.getInstance().post(url, params, callback);
    }

    //删除地址
    public static void removeAddress(String addressId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user_address/remove";
        params = new TreeMap<String, String>();
        params.put("address_id", addressId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取地址列表
    public static void getAddressList(ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/user_address/mine";
        params = new TreeMap<String, String>();
        VolleyManager.getInstance().post(url, params, callback);
    }

    //设置默认地址
    public static void setDefaultAddress(String addressId, ResponseCallback callback) {
        // Posted under /user rather than /user_address, with only the address id.
        url = AppConfig.apiBaseUrl+"/user/set_default_address";
        params = new TreeMap<String, String>();
        params.put("address_id", addressId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //获取邀请详情
    public static void getInviteInfo(ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/get_invite_info";
        params = new TreeMap<String, String>();
        VolleyManager.getInstance().post(url, params, callback);
    }

    //更改头像
    public static void changeHead(String imagePath, ResponseCallback callback){
        // The whole body is guarded, so a bad path, an image that cannot be converted or an
        // exception thrown by post becomes a callback response instead of propagating to the
        // caller.
        try {
            url = AppConfig.apiBaseUrl+"/user/change_head";
            params = new TreeMap<String, String>();
            // ext is always jpg, whatever format the source file has.
            params.put("ext", "jpg");

            File imageFile = new File(new URI(imagePath));
            // The image at the resolved absolute path is turned into a string by
            // ImageUtil.bitmapToBase64 and sent as img_data.
            String imageData = ImageUtil.bitmapToBase64(imageFile.getAbsolutePath());
            params.put("img_data", imageData);
            VolleyManager.getInstance().post(url, params, callback);
        }catch (Exception e){
            // The failure is reported as a BaseInfo built here with code 502 and a fixed message,
            // passed to callback directly from this method rather than from VolleyManager.
            BaseInfo failInfo = new BaseInfo();
            failInfo.setCode(502);
            failInfo.setMessage("对不起, 未知错误");
            callback.onResponse(failInfo);
        }
    }

    //获取用户信息
    public static void getProfile(ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/get_profile";
        params = new TreeMap<String, String>();
        VolleyManager.getInstance().post(url, params, callback);
    }

    //修改昵称
    public static void changeNickname(String nickname, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/change_nickname";
        params = new TreeMap<String, String>();
        params.put("nickname", nickname);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //礼品状态详情
    public static void getUserItemDetail(String userItemId, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/user_item/detail";
        params = new TreeMap<String, String>();
        params.put("user_item_id", userItemId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //申请回退
    public static void refundUserItem(String userItemId, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/user_item/refund";
        params = new TreeMap<String, String>();
        params.put("user_item_id", userItemId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //确认签收
    public static void signExpress(String expressId, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/express/sign";
        params = new TreeMap<String, String>();
        // The argument named expressId is sent under the key express_no.
        params.put("express_no", expressId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //通过邀请码领取奖品
    public static void inviteByCode(String inviteCode, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/user/invite_by_code";
        params = new TreeMap<String, String>();
        // inviteCode is sent unchanged; no format check happens before posting.
        params.put("invite_code", inviteCode);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //兑换码领取奖品
    public static void exchangeCode(String exchangeCode, ResponseCallback callback) {
        url = AppConfig.apiBaseUrl+"/exchange_code/do_exchange";
        params = new TreeMap<String, String>();
        // exchangeCode is sent unchanged as exchange_code.
        params.put("exchange_code", exchangeCode);
        VolleyManager.getInstance().post(url, params, callback);
    }
}
