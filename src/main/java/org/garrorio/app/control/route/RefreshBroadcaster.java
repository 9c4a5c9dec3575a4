/*
 * Sends refresh events across the app. Each public method picks a fixed numeric type and, when the
 * event carries data, a fresh map of string extras, then hands both to sendRefreshBroadcast.
 * Numbers travel as decimal text and objects as Gson JSON. Of these types,
 * ActivityDetail.onRefresh handles 101, 201 and 405.
 */
package org.garrorio.app.control.route;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;

import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.bean.RoomInfo;
import org.garrorio.app.model.config.AppConfig;

/**
 * 刷新途径
 */
public class RefreshBroadcaster {
    /**
     * Replaced by each method that sends data. Methods without data pass null instead, which
     * yields an empty bundle.
     */
    private static HashMap<String, String> extras;
    private static Gson gson = new Gson();

    public static void refreshMain() {
        sendRefreshBroadcast(102, null);
    }

    public static void notifyJump(int jumpType) {
        extras = new HashMap<>();
        // The jump type travels as text, so 50008 becomes "50008", unlike the int extra that
        // DetailNavigator puts in its intent.
        extras.put("jump_type", String.valueOf(jumpType));
        sendRefreshBroadcast(100, extras);
    }

    /**
     * Every refresh uses the single action "org.garrorio.app.refresh", sent to this app only;
     * receivers tell events apart by "refresh_type" and read string extras from "refresh_bundle".
     */
    private static void sendRefreshBroadcast(int type, HashMap<String, String> extras) {
        Bundle bundle = new Bundle();
        if (null != extras) {
            for (String key : extras.keySet()) {
                bundle.putString(key, extras.get(key));
            }
        }
        Intent intent = new Intent("org.garrorio.app.refresh");
        intent.putExtra("refresh_type", type);
        intent.putExtra("refresh_bundle", bundle);
        intent.setPackage(AppConfig.getContext().getPackageName());
        AppConfig.getContext().sendBroadcast(intent);
    }

    public static void notifyWechatCode(String code) {
        extras = new HashMap<>();
        extras.put("string", code);
        sendRefreshBroadcast(305, extras);
    }

    public static void notifyDollUpdate(DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("doll_info", gson.toJson(dollInfo));
        sendRefreshBroadcast(401, extras);
    }

    public static void notifyImageUpdate(ImageInfo currentImage) {
        extras = new HashMap<>();
        extras.put("image_info", gson.toJson(currentImage));
        sendRefreshBroadcast(203, extras);
    }

    public static void notifyRecordUpdate(RecordInfo recordInfo) {
        extras = new HashMap<>();
        extras.put("record_info", gson.toJson(recordInfo));
        // 405 is the event ActivityDetail turns into its toast, parsing "record_info" back into a
        // RecordInfo.
        sendRefreshBroadcast(405, extras);
    }

    public static void notifyRoomUpdate(RoomInfo currentRoom) {
        extras = new HashMap<>();
        extras.put("room_info", gson.toJson(currentRoom));
        sendRefreshBroadcast(400, extras);
    }

    public static void notifyLoginChanged() {
        // 201: ActivityDetail closes itself only when AppConfig.currentUser is null.
        sendRefreshBroadcast(201, null);
    }

    public static void notifyJumpClose(int jumpType) {
        extras = new HashMap<>();
        extras.put("jump_type", String.valueOf(jumpType));
        // 101: ActivityDetail closes on this type without comparing the jump_type extra.
        sendRefreshBroadcast(101, extras);
    }

    public static void notifyUserChanged() {
        sendRefreshBroadcast(202, null);
    }

    public static void notifyCount(int count) {
        extras = new HashMap<>();
        // The count travels as text under "string", so 7 becomes "7".
        extras.put("string", String.valueOf(count));
        sendRefreshBroadcast(406, extras);
    }

    public static void notifyFollowChanged() {
        sendRefreshBroadcast(402, null);
    }

    public static void notifyAddressChanged() {
        sendRefreshBroadcast(403, null);
    }

    public static void notifyBagChanged() {
        sendRefreshBroadcast(404, null);
    }

    public static void notifyWechatPayReturned() {
        sendRefreshBroadcast(306, null);
    }

    public static void notifyNoticesChanged() {
        sendRefreshBroadcast(407, null);
    }
}
