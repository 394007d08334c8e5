/*
 * Keeps per-user settings in the ssd_settings table, with one row looked up by uid. Building the
 * service seeds a default row with uid 0 when the table holds no rows at all, so a settings row
 * exists before any user is known. Writes first look up the row id by uid: modifyUserInfo changes
 * an existing row only, while addUserInfo updates that row or inserts a new one. Booleans are
 * stored as 1 or 0 and read back as true for any nonzero value, and every method opens and closes
 * the database itself.
 */
package com.melrotec.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrotec.Bean.Setting;

public class SettingDBService {
    private DataBaseUtils instance;

    public SettingDBService(Context context) {
        super();
        this.instance = DataBaseUtils.getDataBaseUtils(context);
        if (!isExist()) {
            initSettingData();
        }
    }

    /**
     * Inserts the default row: uid 0, switches off, firstLaunch on, push begin 8 and push end 22.
     * The push values are passed as text, but the integer column type makes SQLite store them as
     * the numbers 8 and 22, which querySettings reads with getLong.
     */
    public void initSettingData() {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        initialValues.put("uid", 0);
        initialValues.put("firstRegister", 0);
        initialValues.put("gestrueSwitch", 0);
        initialValues.put("pushBegin", "8");
        initialValues.put("pushEnd", "22");
        initialValues.put("rechargeLimitTips", 0);
        initialValues.put("firstLaunch", 1);

        db.insert("ssd_settings", "uid,gestrueSwitch,pushBegin,pushEnd,firstLaunch,rechargeLimitTips,firstRegister", initialValues);
        db.close();
    }

    /**
     * Returns the id of the first row whose uid matches the setting's uid, or -1 when there is
     * none; callers use this to choose between update and insert.
     */
    private int indexOfUsers(Setting setInfo) {
        int res = -1;
        SQLiteDatabase db = instance.getReadableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("uid", setInfo.getUid());
        Cursor cursor = db.query("ssd_settings", new String[]{"id"}, "uid = ?", new String[]{setInfo.getUid() + ""}, null, null, null, null);
        if (cursor.moveToNext()) {
            res = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Overwrites every setting column except uid on the row with the given id. This includes
     * gestruePWD, so a null password in the object clears the stored one.
     */
    private void modifyUserInfo(int index, Setting setInfo) {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        initialValues.put("gestrueSwitch", setInfo.isGestrueSwitch() ? 1 : 0);
        initialValues.put("pushBegin", setInfo.getPushBegin());
        initialValues.put("rechargeLimitTips", setInfo.isIgnoreRechargeLimit() ? 1 : 0);
        initialValues.put("pushEnd", setInfo.getPushEnd());
        initialValues.put("firstRegister", setInfo.isFirstRegister() ? 1 : 0);
        initialValues.put("firstLaunch", setInfo.isShowFirstLaunch() ? 1 : 0);
        initialValues.put("gestruePWD", setInfo.getGestruePWD());

        db.update("ssd_settings", initialValues, "id=?", new String[]{index + ""});
        db.close();
    }

    /**
     * Does nothing when no row exists for the uid.
     */
    public void modifyUserInfo(Setting setInfo) {
        int index = indexOfUsers(setInfo);
        if (index >= 0)
            modifyUserInfo(index, setInfo);
    }

    /**
     * Updates the row for this uid if one exists; otherwise inserts a full row whose id comes from
     * the integer primary key.
     */
    public void addUserInfo(Setting setInfo) {
        int index = indexOfUsers(setInfo);
        if (index >= 0) {
            modifyUserInfo(index, setInfo);
        } else {
            SQLiteDatabase db = instance.getWritableDatabase();
            ContentValues initialValues = new ContentValues();

            initialValues.put("uid", setInfo.getUid());
            initialValues.put("gestrueSwitch", setInfo.isGestrueSwitch() ? 1 : 0);
            initialValues.put("pushBegin", setInfo.getPushBegin());
            initialValues.put("rechargeLimitTips", setInfo.isIgnoreRechargeLimit() ? 1 : 0);
            initialValues.put("pushEnd", setInfo.getPushEnd());
            initialValues.put("firstRegister", setInfo.isFirstRegister() ? 1 : 0);
            initialValues.put("firstLaunch", setInfo.isShowFirstLaunch() ? 1 : 0);
            initialValues.put("gestruePWD", setInfo.getGestruePWD());
            db.insert("ssd_settings", "uid,gestrueSwitch,pushBegin,pushEnd,firstLaunch,rechargeLimitTips,firstRegister,gestruePWD", initialValues);
            db.close();
        }
    }

    /**
     * Returns the first row for the uid as a Setting, with its row id as the index, or null when
     * the uid has no row. A uid of 0 finds the seeded default row.
     */
    public Setting querySettings(long uid) {
        Setting res = null;

        SQLiteDatabase db = instance.getReadableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("uid", uid);

        Cursor cursor = db.query("ssd_settings", new String[]{"id,uid,pushBegin,pushEnd,gestrueSwitch,rechargeLimitTips,firstRegister,firstLaunch,gestruePWD"}, "uid = ?", new String[]{uid + ""}, null, null, null, null);
        if (cursor.moveToNext()) {
            res = new Setting();
            res.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
            res.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            res.setPushBegin(cursor.getLong(cursor.getColumnIndex("pushBegin")));
            res.setPushEnd(cursor.getLong(cursor.getColumnIndex("pushEnd")));
            res.setIgnoreRechargeLimit(cursor.getInt(cursor.getColumnIndex("rechargeLimitTips")) != 0);
            res.setFirstRegister(cursor.getInt(cursor.getColumnIndex("firstRegister")) != 0);
            res.setGestrueSwitch(cursor.getInt(cursor.getColumnIndex("gestrueSwitch")) != 0);
            res.setShowFirstLaunch(cursor.getInt(cursor.getColumnIndex("firstLaunch")) != 0);
            res.setGestruePWD(cursor.getString(cursor.getColumnIndex("gestruePWD")));
        }
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Returns true when the table has any row, whatever its uid, so the default row is only seeded
     * into an empty table.
     */
    private boolean isExist() {
        boolean result = false;
        String sql = "select * from ssd_settings";
        SQLiteDatabase sqLiteDatabase = instance.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToNext())
            result = true;
        cursor.close();
        sqLiteDatabase.close();

        return result;
    }

}
