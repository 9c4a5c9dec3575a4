/*
 * Sends ranking and follow requests. getRankList picks one of four rank endpoints from rankType;
 * follow and cancelFollow add the current user's id as follower_id beside the target id; the list
 * and person-center calls send only a page or an id. Each method overwrites the shared static url
 * and params and posts through VolleyManager, with results returned through callback.
 */
package org.garrorio.app.model.remote;

import java.util.TreeMap;

import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;

/**
 * 功能:网络请求统一管理类
 */
public class SocialApi {

    private static String url;
    private static TreeMap<String, String> params;

    //获取排名
    public static void getRankList(int rankType, int page, ResponseCallback callback){
        // 0, 1 and 2 choose the day, week and month lists; every other value, e.g. 3 or -1, falls
        // through to the total list.
        if(rankType==0){
            // day
            url = AppConfig.apiBaseUrl+"/rank/day";
        }else if(1 == rankType){
            // week
            url = AppConfig.apiBaseUrl+"/rank/week";
        }else if(2 == rankType){
            // month
            url = AppConfig.apiBaseUrl+"/rank/month";
        }else{
            // total
            url = AppConfig.apiBaseUrl+"/rank/total";
        }
        // Built after the branch because every rank endpoint gets the same single parameter, page.
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //拉取粉丝
    public static void getFollowers(int page, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/get_follower_list";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //关注
    public static void follow(String followingId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/follow";
        params = new TreeMap<String, String>();
        // follower_id is read from AppConfig.currentUser, so a current user must be set before
        // calling; the caller supplies only the id being followed.
        params.put("follower_id", AppConfig.currentUser.getUserId());
        params.put("following_id", followingId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //拉取关注
    public static void getFollowing(int page, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/get_following_list";
        params = new TreeMap<String, String>();
        // Paged like getFollowers, posted to the following list endpoint instead.
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post(url, params, callback);
    }

    //取关
    public static void cancelFollow(String followingId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/cancel_follow";
        params = new TreeMap<String, String>();
        // Same pair of ids as follow, posted to cancel_follow.
        params.put("follower_id", AppConfig.currentUser.getUserId());
        params.put("following_id", followingId);
        VolleyManager.getInstance().post(url, params, callback);
    }

    //个人中心
    public static void getPersonCenter(String hosterId, ResponseCallback callback){
        url = AppConfig.apiBaseUrl+"/user/person_center";
        params = new TreeMap<String, String>();
        // hosterId is sent as hoster_id unchanged.
        params.put("hoster_id", hosterId);
        VolleyManager.getInstance().post(url, params, callback);
    }
}
