/*
 * Opens ActivityDetail for a chosen screen from anywhere in the app. Each public method fills a
 * fresh map of string extras and passes it, with a fixed jump type, to startDetailActivity.
 * Objects travel as Gson JSON under keys such as "doll_info", "bag_info" and "address_info", and
 * plain values travel as text under "string". startDetailActivity copies the map into a Bundle and
 * starts the activity through AppConfig.getContext(). ActivityDetail then reads the type to pick
 * the fragment and passes the bundle to it as arguments.
 */
package org.garrorio.app.control.route;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.GsonBag;
import org.garrorio.app.bean.RoomInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.model.config.AppConfig;

/**
 * 跳转途径
 */
public class DetailNavigator {

    /**
     * Reassigned by every public method before use, so entries never carry over from an earlier
     * call.
     */
    private static HashMap<String, String> extras;
    private static Gson gson = new Gson();

    public static void openAgreement() {
        // Screens without data still get an empty map, so the fragment receives an empty bundle
        // rather than null.
        extras = new HashMap<>();
        startDetailActivity(10001, extras);
    }

    /**
     * Each entry becomes a string extra in the bundle, and a null map yields an empty bundle.
     * Example: openAddressEdit(info) sends jump_type 50007 with a bundle holding only
     * "address_info", set to info's JSON.
     */
    private static void startDetailActivity(int type, HashMap<String, String> extras) {
        Bundle bundle = new Bundle();
        if (null != extras) {
            for (String key : extras.keySet()) {
                bundle.putString(key, extras.get(key));
            }
        }
        Intent intent = new Intent();
        intent.putExtra("jump_type", type);
        intent.putExtra("jump_bundle", bundle);
        intent.setClass(AppConfig.getContext(), ActivityDetail.class);
        // The new-task flag lets this launch go through a context that is not an Activity, which
        // Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getContext().startActivity(intent);
    }

    public static void openBannerPage(String url) {
        extras = new HashMap<>();
        // Key "string" is shared by several screens: a URL here, an image index in openDollImages.
        extras.put("string", url);
        startDetailActivity(20002, extras);
    }

    public static void openAddressEdit(AddressInfo addressInfo) {
        extras = new HashMap<>();
        // Gson writes a null AddressInfo as the text "null".
        extras.put("address_info", gson.toJson(addressInfo));
        startDetailActivity(50007, extras);
    }

    public static void openDollInfo(DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("doll_info", gson.toJson(dollInfo));
        // 30001 shows MallDetailFragment with an empty title.
        startDetailActivity(30001, extras);
    }

    public static void openDollImages(DollInfo dollInfo, int index) {
        extras = new HashMap<>();
        extras.put("doll_info", gson.toJson(dollInfo));
        // The index is sent as text under "string", for example 3 becomes "3".
        extras.put("string", String.valueOf(index));
        // 30002 shows MallImageFragment full-frame, and ActivityDetail skips the exit transition
        // for this type.
        startDetailActivity(30002, extras);
    }

    public static void openBagDoll(GsonBag gsonBag, DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("bag_info", gson.toJson(gsonBag));
        extras.put("doll_info", gson.toJson(dollInfo));
        // 50009 shows BagExchangeFragment. openBagItem and openDeliveryApply send the same two
        // extras to 50010 and 50011.
        startDetailActivity(50009, extras);
    }

    public static void openRoom(RoomInfo roomInfo) {
        extras = new HashMap<>();
        extras.put("room_info", gson.toJson(roomInfo));
        // 20001 shows RoomFragment with an empty title.
        startDetailActivity(20001, extras);
    }

    public static void openUserProfile(UserInfo userInfo) {
        extras = new HashMap<>();
        extras.put("user_info", gson.toJson(userInfo));
        // 40004 shows UserProfileFragment2 with an empty title.
        startDetailActivity(40004, extras);
    }

    public static void openPhoneLogin() {
        extras = new HashMap<>();
        startDetailActivity(10002, extras);
    }

    public static void openWebPage(String url) {
        extras = new HashMap<>();
        extras.put("string", url);
        // ActivityDetail maps 50018 to MineSignFragment with the frame padding removed; the URL
        // goes under "string", as in openBannerPage.
        startDetailActivity(50018, extras);
    }

    public static void openBagDollDetail(DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("doll_info", gson.toJson(dollInfo));
        // 50012 shows BagPendingFragment and carries only the doll JSON.
        startDetailActivity(50012, extras);
    }

    public static void openBagItem(GsonBag gsonBag, DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("bag_info", gson.toJson(gsonBag));
        extras.put("doll_info", gson.toJson(dollInfo));
        // 50010 shows DispatchExchangeFragment.
        startDetailActivity(50010, extras);
    }

    public static void openPhoneRegister() {
        extras = new HashMap<>();
        startDetailActivity(10003, extras);
    }

    public static void openDollDelivery(DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("doll_info", gson.toJson(dollInfo));
        // 50013 shows BagSendFragment.
        startDetailActivity(50013, extras);
    }

    public static void openDeliveryApply(GsonBag gsonBag, DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("bag_info", gson.toJson(gsonBag));
        extras.put("doll_info", gson.toJson(dollInfo));
        // 50011 shows DispatchApplyFragment under the title 申请配送.
        startDetailActivity(50011, extras);
    }

    public static void openPhoneBind() {
        extras = new HashMap<>();
        startDetailActivity(10004, extras);
    }

    public static void openDollReceive(DollInfo dollInfo) {
        extras = new HashMap<>();
        extras.put("doll_info", gson.toJson(dollInfo));
        // 50014 shows BagReceiveFragment.
        startDetailActivity(50014, extras);
    }

    public static void openRanking() {
        extras = new HashMap<>();
        startDetailActivity(40001, extras);
    }

    public static void openMyFans() {
        extras = new HashMap<>();
        startDetailActivity(40002, extras);
    }

    public static void openMyFollows() {
        extras = new HashMap<>();
        startDetailActivity(40003, extras);
    }

    public static void openMyCoins() {
        extras = new HashMap<>();
        startDetailActivity(50001, extras);
    }

    public static void openMyPoints() {
        extras = new HashMap<>();
        startDetailActivity(50002, extras);
    }

    public static void openMyNotices() {
        extras = new HashMap<>();
        startDetailActivity(50003, extras);
    }

    public static void openMyRecords() {
        extras = new HashMap<>();
        startDetailActivity(50004, extras);
    }

    public static void openAddressList() {
        extras = new HashMap<>();
        startDetailActivity(50005, extras);
    }

    public static void openAddressAdd() {
        extras = new HashMap<>();
        startDetailActivity(50006, extras);
    }

    public static void openMyBag() {
        extras = new HashMap<>();
        startDetailActivity(50008, extras);
    }

    public static void openMyInviteCode() {
        extras = new HashMap<>();
        startDetailActivity(50015, extras);
    }

    public static void openEnterInviteCode() {
        extras = new HashMap<>();
        startDetailActivity(50016, extras);
    }

    public static void openEnterExchangeCode() {
        extras = new HashMap<>();
        startDetailActivity(50017, extras);
    }

    public static void openCustomerService() {
        extras = new HashMap<>();
        startDetailActivity(50019, extras);
    }

    public static void openSettings() {
        extras = new HashMap<>();
        startDetailActivity(50020, extras);
    }

    public static void openAbout() {
        extras = new HashMap<>();
        startDetailActivity(50021, extras);
    }

    public static void openPersonalInfo() {
        extras = new HashMap<>();
        startDetailActivity(50022, extras);
    }
}
