/*
 * Thin static layer over DatabaseManager for the saved user and for the address hierarchy. The
 * user table is treated as holding one row: saving clears it first, and reading takes the first
 * row. The address queries chain together: provinces load their cities, and cities load their
 * counties, through readRows.
 */
package org.garrorio.app.model.userdata;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.database.DatabaseManager;
import org.garrorio.app.model.database.UserColumns;
import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;

public class UserDao {

    /**
     * Reassigned by each method just before it is passed to DatabaseManager. In a nested address
     * load, inner queries overwrite it only after the outer query has already received its array,
     * so the outer query is unaffected.
     */
    private static String[] selectionArgs;

    public static void clearUser() {
        DatabaseManager.clearTable("user_login");
    }

    /**
     * Two separate synchronized calls, so the table is briefly empty between the clear and the
     * insert.
     */
    public static void saveUser(UserInfo userInfo) {
        clearUser();
        DatabaseManager.insert("user_login", userInfo);
    }

    @SuppressWarnings("unchecked")
    public static UserInfo queryUser() {
        // user_login rows map to UserInfo whatever isSingle is; only the first row is returned, or
        // null on empty or failed read.
        List<UserInfo> userInfoList = (List<UserInfo>) DatabaseManager.query("user_login", true, null, null, null, null, null, null);
        return userInfoList != null && !userInfoList.isEmpty() ? userInfoList.get(0) : null;
    }

    /**
     * Matches the row by userId and overwrites every other field from the bean. If no row has that
     * id, nothing changes and no error is reported.
     */
    public static void updateUser(UserInfo userInfo) {
        //---UserInfo申明---
        selectionArgs = new String[] { userInfo.getUserId() };
        //---UserInfo申明---

        //---UserInfo申明---
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserColumns.userName, userInfo.getUserName());
        contentValues.put(UserColumns.userIcon, userInfo.getUserIcon());
        contentValues.put(UserColumns.userPhone, userInfo.getUserPhone());
        contentValues.put(UserColumns.isWechat, userInfo.getIsWechat());
        contentValues.put(UserColumns.contactName, userInfo.getContactName());
        contentValues.put(UserColumns.contactPhone, userInfo.getContactPhone());
        contentValues.put(UserColumns.contactAddress, userInfo.getContactAddress());
        contentValues.put(UserColumns.levelUser, userInfo.getLevelUser());
        contentValues.put(UserColumns.levelVip, userInfo.getLevelVip());
        contentValues.put(UserColumns.userScore, userInfo.getUserScore());
        contentValues.put(UserColumns.userMoney, userInfo.getUserMoney());
        contentValues.put(UserColumns.userMagic, userInfo.getUserMagic());
        contentValues.put(UserColumns.userRank, userInfo.getUserRank());
        contentValues.put(UserColumns.userFollow, userInfo.getUserFollow());
        contentValues.put(UserColumns.userFans, userInfo.getUserFans());
        contentValues.put(UserColumns.userTicket, userInfo.getUserTicket());
        contentValues.put(UserColumns.userExperience, userInfo.getUserExperience());
        contentValues.put(UserColumns.signDays, userInfo.getSignDays());
        contentValues.put(UserColumns.isSign, userInfo.getIsSign());
        contentValues.put(UserColumns.rechargeUser, userInfo.getRechargeUser());
        contentValues.put(UserColumns.rechargeVip, userInfo.getRechargeVip());
        contentValues.put(UserColumns.inviteCode, userInfo.getInviteCode());
        contentValues.put(UserColumns.invitedCode, userInfo.getInvitedCode());
        contentValues.put(UserColumns.inviteReward, userInfo.getInviteReward());
        //---UserInfo申明---

        DatabaseManager.update("user_login", contentValues, UserColumns.userId + " = ?", selectionArgs);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Province> queryProvinces() {
        // The cast to ArrayList holds because readRows builds an ArrayList. The result is null if
        // the query failed, and isSingle false returns each province with its cities and counties.
        return (ArrayList<Province>) DatabaseManager.query("address_province", false, null, null, null, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public static List<City> queryCities(String provinceCode) {
        selectionArgs = new String[] { provinceCode };
        // Returns the cities whose parentCode equals provinceCode, each with its counties loaded;
        // an unknown code gives an empty list.
        return (List<City>) DatabaseManager.query("address_city", false, null, UserColumns.parentCode + " = ?", selectionArgs, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public static List<County> queryCounties(String cityCode) {
        selectionArgs = new String[] { cityCode };
        // Returns the counties whose parentCode equals cityCode; counties load no further
        // children.
        return (List<County>) DatabaseManager.query("address_county", false, null, UserColumns.parentCode + " = ?", selectionArgs, null, null, null);
    }

}
