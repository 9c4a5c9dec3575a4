/*
 * Column-name strings shared by the create statement, row reads, inserts and updates. The first
 * group names the user_login columns; the last three name the columns that readRows and
 * toContentValues use for all three address tables. The values are read at each use, so they must
 * match the names in the create statement and in the asset SQL.
 */
package org.garrorio.app.model.database;

public class UserColumns {
    // user_login
    public static String userId = "userId";
    public static String userName = "userName";
    public static String userIcon = "userIcon";
    public static String userPhone = "userPhone";
    public static String isWechat = "isWechat";
    public static String contactName = "contactName";
    public static String contactPhone = "contactPhone";
    public static String contactAddress = "contactAddress";
    public static String levelUser = "levelUser";
    public static String levelVip = "levelVip";
    public static String userScore = "userScore";
    public static String userMoney = "userMoney";
    public static String userMagic = "userMagic";
    public static String userRank = "userRank";
    public static String userFollow = "userFollow";
    public static String userFans = "userFans";
    public static String userTicket = "userTicket";
    public static String userExperience = "userExperience";
    public static String signDays = "signDays";
    public static String isSign = "isSign";
    public static String rechargeUser = "rechargeUser";
    public static String rechargeVip = "rechargeVip";
    public static String inviteCode = "inviteCode";
    public static String invitedCode = "invitedCode";
    public static String inviteReward = "inviteReward";

    // address_XX
    public static String areaCode = "code";
    public static String areaName = "name";
    /**
     * Links a city to its province and a county to its city; queryCities and queryCounties filter
     * on it.
     */
    public static String parentCode = "parentCode";


    /**
     * Holds no state; all members are static.
     */
    public UserColumns() {
    }
}
