/*
 * Opens the app's SQLite database "garrorio.db", using the app version code as the schema version.
 * On first creation, onCreate builds the user_login table, then loads address data by running
 * every line of three asset SQL files, in province, city and county order. The asset manager,
 * stream and statement list are fields reused by the three loading steps. onUpgrade does nothing,
 * so a version change keeps the existing tables as they are.
 */
package org.garrorio.app.model.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.model.util.DeviceInfo;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Taken from the constructor's context so onCreate can open the bundled SQL files.
     */
    private AssetManager assetManager;
    private InputStream inputStream;

    /**
     * Reassigned by each of the three loading steps; they hold no state between calls to onCreate.
     */
    private List<String> sqlStatements;
    private int statementCount;
    private String createTableSql;

    public DatabaseHelper(Context context) {
        // Because the version equals the version code, each new build with a higher code calls
        // onUpgrade; SQLiteOpenHelper rejects versions below 1.
        super(context, "garrorio.db", null, DeviceInfo.getAppVersionCode());
        assetManager = context.getResources().getAssets();
    }

    /**
     * Returns the stream's lines decoded as UTF-8; the caller runs each line as one SQL statement,
     * so a statement split across lines would fail. On a read error it returns the lines read so
     * far.
     */
    private List<String> readLines(InputStream sqlInputStream) {
        List<String> statementList = new ArrayList<>();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(sqlInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                statementList.add(line);
            }
            inputStreamReader.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statementList;
    }

    /**
     * Runs only when the database file is first created. It creates user_login with an
     * autoincrement _id plus one column per user field in UserColumns; SQLite treats varchar(50)
     * and integer(50) as type names only and does not enforce the length. onCreate defines no
     * other table itself, so the address tables exist only if the asset statements create them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //---UserInfo申明---
        createTableSql = "create table " +
                " if not exists " + "user_login" + " (_id integer primary key autoincrement, " +
                UserColumns.userId + " varchar(50) null, " +
                UserColumns.userName + " varchar(50) null, " +
                UserColumns.userIcon + " varchar(50) null, " +
                UserColumns.userPhone + " varchar(50) null, " +
                UserColumns.isWechat + " integer(50) null, " +
                UserColumns.contactName + " varchar(50) null, " +
                UserColumns.contactPhone + " varchar(50) null, " +
                UserColumns.contactAddress + " varchar(50) null, " +
                UserColumns.levelUser + " varchar(50) null, " +
                UserColumns.levelVip + " integer(50) null, " +
                UserColumns.userScore + " integer(50) null, " +
                UserColumns.userMoney + " integer(50) null, " +
                UserColumns.userMagic + " integer(50) null, " +
                UserColumns.userRank + " integer(50) null, " +
                UserColumns.userFollow + " integer(50) null, " +
                UserColumns.userFans + " integer(50) null, " +
                UserColumns.userTicket + " integer(50) null, " +
                UserColumns.userExperience + " integer(50) null, " +
                UserColumns.signDays + " integer(50) null, " +
                UserColumns.isSign + " integer(50) null, " +
                UserColumns.rechargeUser + " integer(50) null, " +
                UserColumns.rechargeVip + " integer(50) null, " +
                UserColumns.inviteCode + " varchar(50) null, " +
                UserColumns.invitedCode + " varchar(50) null, " +
                UserColumns.inviteReward + " integer(50) null" +
                ")";
        //---UserInfo申明---
        sqLiteDatabase.execSQL(createTableSql);

		// 省
        try {
            // A missing asset raises IOException, which is printed, and that level is skipped. An
            // SQLException from execSQL is not caught here and propagates out of onCreate.
            inputStream = assetManager.open("address_province.sql");
            sqlStatements = readLines(inputStream);
            if (sqlStatements != null && sqlStatements.size() > 0) {
                statementCount = sqlStatements.size();
                for (int i = 0; i < statementCount; i++) {
                    sqLiteDatabase.execSQL(sqlStatements.get(i));
                }
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

		// 市
        try {
            // Runs after the province file, so statements that depend on the provinces can rely on
            // them being loaded.
            inputStream = assetManager.open("address_city.sql");
            sqlStatements = readLines(inputStream);
            if (sqlStatements != null && sqlStatements.size() > 0) {
                statementCount = sqlStatements.size();
                for (int i = 0; i < statementCount; i++) {
                    sqLiteDatabase.execSQL(sqlStatements.get(i));
                }
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 区
        try {
            // Same loading pattern for the third file; each step replaces inputStream and
            // sqlStatements.
            inputStream = assetManager.open("address_county.sql");
            sqlStatements = readLines(inputStream);
            if (sqlStatements != null && sqlStatements.size() > 0) {
                statementCount = sqlStatements.size();
                for (int i = 0; i < statementCount; i++) {
                    sqLiteDatabase.execSQL(sqlStatements.get(i));
                }
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so when the version code rises the existing tables are kept unchanged and onCreate is
     * not run again. A lower version code hits SQLiteOpenHelper's default downgrade handling,
     * which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
