/*
 * Static gateway to the database tables. Each public operation builds a new DatabaseHelper, opens
 * a writable connection, performs one call, and closes both. All operations are synchronized on
 * the class, so calls from different threads run one at a time. Rows are mapped to beans by table
 * name in readRows, and beans to columns in toContentValues; an unrecognised table name yields an
 * empty list or empty values. Exceptions are printed and swallowed, so a failed read shows up as a
 * null result and a failed write as no change.
 */
package org.garrorio.app.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.AddressZoneInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;

public class DatabaseManager {

    /**
     * Chooses the bean type from the table name and walks the cursor from before its first row to
     * the end. An unknown table returns an empty list. getColumnIndex returns -1 for a column
     * missing from the projection, and the read then throws; query catches this and returns null.
     */
    private static List<Object> readRows(String tableName, Cursor cursor, boolean isSingle) {
        List<Object> recordList = new ArrayList<>();

        // 省、市、县
        if ("address_province".equals(tableName)) {
            // isSingle true gives a flat list of AddressZoneInfo with code, name and parentCode
            // and no children; false gives Province objects with their full city tree.
            if (isSingle) {
                // 省
                while (cursor.moveToNext()) {
                    AddressZoneInfo addressZone = new AddressZoneInfo();
                    addressZone.setCode(cursor.getString(cursor.getColumnIndex(UserColumns.areaCode)));
                    addressZone.setName(cursor.getString(cursor.getColumnIndex(UserColumns.areaName)));
                    addressZone.setParentCode(cursor.getString(cursor.getColumnIndex(UserColumns.parentCode)));
                    recordList.add(addressZone);
                }
            } else {
                // 省
                while (cursor.moveToNext()) {
                    Province province = new Province();
                    province.setAreaId(cursor.getString(cursor.getColumnIndex(UserColumns.areaCode)));
                    province.setAreaName(cursor.getString(cursor.getColumnIndex(UserColumns.areaName)));
                    // Each province starts a nested query for its cities while this cursor is
                    // still open. The class lock is re-entrant, so the same thread can enter query
                    // again. For example, 3 provinces with 2 cities each make 1 + 3 + 6 = 10 query
                    // calls in total.
                    province.setCities(UserDao.queryCities(province.getAreaId()));
                    recordList.add(province);
                }
            }
        } else if ("address_city".equals(tableName)) {
            // 市
            while (cursor.moveToNext()) {
                City city = new City();
                city.setAreaId(cursor.getString(cursor.getColumnIndex(UserColumns.areaCode)));
                city.setAreaName(cursor.getString(cursor.getColumnIndex(UserColumns.areaName)));
                city.setProvinceId(cursor.getString(cursor.getColumnIndex(UserColumns.parentCode)));
                // Each city in turn loads its counties, one nested query per city.
                city.setCounties(UserDao.queryCounties(city.getAreaId()));
                recordList.add(city);
            }
        } else if ("address_county".equals(tableName)) {
            // 县
            while (cursor.moveToNext()) {
                County county = new County();
                county.setAreaId(cursor.getString(cursor.getColumnIndex(UserColumns.areaCode)));
                county.setAreaName(cursor.getString(cursor.getColumnIndex(UserColumns.areaName)));
                county.setCityId(cursor.getString(cursor.getColumnIndex(UserColumns.parentCode)));
                recordList.add(county);
            }
        }

        else if ("user_login".equals(tableName)) {
            // 用户信息
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(cursor.getString(cursor.getColumnIndex(UserColumns.userId)));
                userInfo.setUserName(cursor.getString(cursor.getColumnIndex(UserColumns.userName)));
                userInfo.setUserIcon(cursor.getString(cursor.getColumnIndex(UserColumns.userIcon)));
                userInfo.setUserPhone(cursor.getString(cursor.getColumnIndex(UserColumns.userPhone)));
                userInfo.setIsWechat(cursor.getInt(cursor.getColumnIndex(UserColumns.isWechat)));
                userInfo.setContactName(cursor.getString(cursor.getColumnIndex(UserColumns.contactName)));
                userInfo.setContactPhone(cursor.getString(cursor.getColumnIndex(UserColumns.contactPhone)));
                userInfo.setContactAddress(cursor.getString(cursor.getColumnIndex(UserColumns.contactAddress)));
                userInfo.setLevelUser(cursor.getString(cursor.getColumnIndex(UserColumns.levelUser)));
                userInfo.setLevelVip(cursor.getInt(cursor.getColumnIndex(UserColumns.levelVip)));
                userInfo.setUserScore(cursor.getInt(cursor.getColumnIndex(UserColumns.userScore)));
                userInfo.setUserMoney(cursor.getInt(cursor.getColumnIndex(UserColumns.userMoney)));
                userInfo.setUserMagic(cursor.getInt(cursor.getColumnIndex(UserColumns.userMagic)));
                userInfo.setUserRank(cursor.getInt(cursor.getColumnIndex(UserColumns.userRank)));
                userInfo.setUserFollow(cursor.getInt(cursor.getColumnIndex(UserColumns.userFollow)));
                userInfo.setUserFans(cursor.getInt(cursor.getColumnIndex(UserColumns.userFans)));
                userInfo.setUserTicket(cursor.getInt(cursor.getColumnIndex(UserColumns.userTicket)));
                userInfo.setUserExperience(cursor.getInt(cursor.getColumnIndex(UserColumns.userExperience)));
                userInfo.setSignDays(cursor.getInt(cursor.getColumnIndex(UserColumns.signDays)));
                userInfo.setIsSign(cursor.getInt(cursor.getColumnIndex(UserColumns.isSign)));
                userInfo.setRechargeUser(cursor.getInt(cursor.getColumnIndex(UserColumns.rechargeUser)));
                userInfo.setRechargeVip(cursor.getInt(cursor.getColumnIndex(UserColumns.rechargeVip)));
                userInfo.setInviteCode(cursor.getString(cursor.getColumnIndex(UserColumns.inviteCode)));
                userInfo.setInvitedCode(cursor.getString(cursor.getColumnIndex(UserColumns.invitedCode)));
                userInfo.setInviteReward(cursor.getInt(cursor.getColumnIndex(UserColumns.inviteReward)));
                recordList.add(userInfo);
            }
        }

        return recordList;
    }

    /**
     * Passes its arguments to SQLiteDatabase.query with a null having clause and returns the
     * mapped list, which may be empty. It returns null if the query or the mapping throws. A
     * writable connection is opened even for reads, which creates the database through onCreate on
     * first use.
     */
    public synchronized static List<?> query(String tableName, boolean isSingle, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy,
            String limit) {
        List<?> recordList = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(AppConfig.getContext());
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Argument order is table, columns, selection, selectionArgs, groupBy, having,
            // orderBy, limit; a null columns array selects every column, which readRows relies on.
            cursor = sqLiteDatabase.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
            recordList = readRows(tableName, cursor, isSingle);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the connection, including when the mapping threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        databaseHelper.close();
        return recordList;
    }

    /**
     * tableName is spliced into the SQL text inside single quotes, so only the fixed table names
     * should be passed. The delete, the sqlite_sequence select and the sequence update are joined
     * into one string and handed to a single execSQL call.
     */
    public synchronized static void clearTable(String tableName) {
        DatabaseHelper databaseHelper = new DatabaseHelper(AppConfig.getContext());
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        StringBuffer sql = new StringBuffer();
        sql.append("delete from '" + tableName + "';");
        sql.append("select * from sqlite_sequence;");
        sql.append("update sqlite_sequence set seq=0 where name = '" + tableName + "';");
        try {
            sqLiteDatabase.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sqLiteDatabase.close();
        databaseHelper.close();
    }

    /**
     * Updates the rows matching whereClause and selectionArgs; the count of changed rows is
     * discarded, and an error is printed without reaching the caller.
     */
    public synchronized static void update(String tableName, ContentValues contentValues, String whereClause, String[] selectionArgs) {
        DatabaseHelper databaseHelper = new DatabaseHelper(AppConfig.getContext());
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        try {
            sqLiteDatabase.update(tableName, contentValues, whereClause, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sqLiteDatabase.close();
        databaseHelper.close();
    }

    /**
     * The record must be the bean type that belongs to tableName.
     */
    public synchronized static void insert(String tableName, Object record) {
        DatabaseHelper databaseHelper = new DatabaseHelper(AppConfig.getContext());
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // The cast inside toContentValues happens before the try, so a mismatched record type
        // throws ClassCastException to the caller.
        ContentValues contentValues = toContentValues(tableName, record);
        try {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
            // value is discarded; an empty ContentValues for an unknown table inserts nothing.
            sqLiteDatabase.insert(tableName, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sqLiteDatabase.close();
        databaseHelper.close();
    }

    /**
     * Address records write code and name, and cities and counties their parentCode.
     */
    private static ContentValues toContentValues(String tableName, Object record) {
        ContentValues contentValues = new ContentValues();

        // 省、市、县
        if ("address_province".equals(tableName)) {
            Province province = (Province) record;
            contentValues.put(UserColumns.areaCode, province.getAreaId());
            contentValues.put(UserColumns.areaName, province.getAreaName());
        } else if ("address_city".equals(tableName)) {
            City city = (City) record;
            contentValues.put(UserColumns.areaCode, city.getAreaId());
            contentValues.put(UserColumns.areaName, city.getAreaName());
            contentValues.put(UserColumns.parentCode, city.getProvinceId());
        } else if ("address_county".equals(tableName)) {
            County county = (County) record;
            contentValues.put(UserColumns.areaCode, county.getAreaId());
            contentValues.put(UserColumns.areaName, county.getAreaName());
            contentValues.put(UserColumns.parentCode, county.getCityId());
        }
        // 用户信息
        else if ("user_login".equals(tableName)) {
            // Writes every user field including userId, unlike UserDao.updateUser, which leaves
            // userId out because it is the match key. _id is not written, so SQLite assigns it.
            UserInfo userInfo = (UserInfo) record;
            contentValues.put(UserColumns.userId, userInfo.getUserId());
            contentValues.put(UserColumns.userName, userInfo.getUserName());
            contentValues.put(UserColumns.userIcon, userInfo.getUserIcon());
            contentValues.put(UserColumns.userPhone, userInfo.getUserPhone());
            // Int getters are boxed to Integer by ContentValues.put; string getters may put null.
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
        }

        return contentValues;
    }

}
