/*
 * Opens the local SQLite database at schema version 2, creating a notices table and a settings
 * table on first use and adding the rechargeLimitTips column to settings when a version 1 file is
 * opened. Both service classes in this package get the same helper through the static accessor.
 */
package com.melrotec.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseUtils extends SQLiteOpenHelper {
    private final String TABLE_NAME = "ssd_notices";
    private static final String dbName = "songshudai.db";
    private static final int VERSON = 2;
    private static DataBaseUtils instance;

    public DataBaseUtils(Context context) {
        super(context, dbName, null, VERSON);
    }

    /**
     * Returns one shared helper built from the first context passed in; once it exists, later
     * contexts are ignored.
     */
    public static DataBaseUtils getDataBaseUtils(Context context) {
        if (instance == null)
            instance = new DataBaseUtils(context);
        return instance;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database created at version 1 lacks rechargeLimitTips, so it is added here; onCreate
        // already declares it, so new installs never reach this branch.
        if (oldVersion == 1 && newVersion == 2) {
            String sql = "alter table ssd_settings add rechargeLimitTips integer";
            db.execSQL(sql);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS ssd_notices (id integer primary key autoincrement,"
                + "uid integer,"
                + "times integer,"
                + "contents text,"
                + "title text,"
                + "url text,"
                + "actions integer,"
                + "checks integer)";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS ssd_settings (id integer primary key,"
                + "gestrueSwitch integer,"
                + "gestruePWD text,"
                + "uid integer,"
                + "pushBegin integer,"
                + "pushEnd integer,"
                + "firstRegister integer,"
                + "rechargeLimitTips integer,"
                + "firstLaunch integer)";
        db.execSQL(sql);
    }

}
