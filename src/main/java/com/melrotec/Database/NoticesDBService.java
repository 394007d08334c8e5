/*
 * Stores and reads notices in the ssd_notices table through the shared helper. Each method opens
 * the database, does one insert, update, count or query, and then closes it, so no connection is
 * kept between calls. A uid of 0 marks a notice that the unread count and fetchAllNotices include
 * for every user, while fetchNotices returns only rows whose uid matches exactly. Read state lives
 * in the checks column as 0 or 1: it is written from a boolean and turned back into one by testing
 * against zero.
 */
package com.melrotec.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melrotec.Bean.Messages;
import com.melrotec.Bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticesDBService {
    private DataBaseUtils instance;

    public NoticesDBService(Context context) {
        super();
        this.instance = DataBaseUtils.getDataBaseUtils(context);
    }

    /**
     * Copies every notice field into a new row. The row id comes from the autoincrement key, which
     * starts at 1, so a result above zero means the insert succeeded, while the -1 that insert
     * returns on failure gives false.
     */
    public boolean insertSingleNotice(Messages mesg) {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        initialValues.put("title", mesg.getTitle());
        initialValues.put("uid", mesg.getUid());
        initialValues.put("times", mesg.getTime());
        initialValues.put("contents", mesg.getContents());
        initialValues.put("checks", mesg.isCheck());
        initialValues.put("actions", mesg.getAction());
        initialValues.put("url", mesg.getUrl());

        long number = db.insert("ssd_notices", "title,uid,times,contents,checks,actions,url", initialValues);
        db.close();
        return number > 0;
    }

    /**
     * Rewrites all fields of every row whose uid and times match the message, and returns true
     * when at least one row changed.
     */
    public boolean updateNotices(Messages mesg) {

        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        initialValues.put("title", mesg.getTitle());
        initialValues.put("uid", mesg.getUid());
        initialValues.put("times", mesg.getTime());
        initialValues.put("contents", mesg.getContents());
        initialValues.put("checks", mesg.isCheck());
        initialValues.put("actions", mesg.getAction());
        initialValues.put("url", mesg.getUrl());

        // A notice carries no id, so it is found by its user and its time.
        boolean flag = db.update("ssd_notices", initialValues, "uid=? and times=?", new String[]{mesg.getUid() + "", mesg.getTime() + ""}) > 0;
        db.close();
        return flag;
    }

    /**
     * Marks notices as read by setting checks to 1. Nothing is returned, so callers cannot tell
     * how many rows changed.
     */
    public void updateAllStatus(long uid) {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("checks", true);
        db.update("ssd_notices", initialValues, "checks=0 and uid=0 or uid=?", new String[]{uid + ""});
        db.close();
    }

    /**
     * Counts unread notices visible to the user, meaning rows with checks 0 whose uid is the given
     * one or 0. For uid 42 with two unread personal notices and one unread uid-0 notice, the
     * result is 3. Any failure during the query leaves the count at 0.
     */
    public int unReadNoticeCount(long uid) {
        SQLiteDatabase db = instance.getReadableDatabase();
        int resCount = 0;
        Cursor mCursor = null;
        try {
            mCursor = db.query(false, "ssd_notices", new String[]{"checks"}, "checks=? and (uid=? or uid=0)", new String[]{"0", uid + ""}, null, null, null, null);
            resCount = mCursor.getCount();
        } catch (Exception e) {
            if (e != null) {
                System.out.println(e.getMessage());
            }
        } finally {
            db.close();
        }
        return resCount;
    }

    /**
     * Builds the notice list for a user from rows with uid 0 or the given uid, newest id first.
     * The query is distinct over the selected columns, so two rows with identical title, time,
     * contents, flags and url come back only once. The uid column is not read, so each returned
     * message keeps whatever uid a new Messages starts with.
     */
    public List<Messages> fetchAllNotices(long uid) {
        SQLiteDatabase db = instance.getReadableDatabase();

        List<Messages> resData = new ArrayList<Messages>();
        try {
            Cursor mCursor = db.query(true, "ssd_notices", new String[]{"title", "times", "contents", "checks", "actions", "url"}, "uid=0 or uid=?", new String[]{uid + ""}, null, null, "id desc", null);
            while (mCursor.moveToNext()) {
                Messages res = new Messages();
                res.setContents(mCursor.getString(mCursor.getColumnIndex("contents")));
                res.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                res.setAction(mCursor.getInt(mCursor.getColumnIndex("actions")));
                res.setTime(mCursor.getLong(mCursor.getColumnIndex("times")));
                res.setUrl(mCursor.getString(mCursor.getColumnIndex("url")));
                res.setCheck(mCursor.getInt(mCursor.getColumnIndex("checks")) != 0);
                resData.add(res);
            }
        } catch (SQLException e) {
            if (e != null) {
                System.out.println(e.getMessage());
            }
        }
        db.close();
        return resData;
    }

    /**
     * Returns only the notices stored under this user's uid, in no set order and distinct over the
     * selected columns. Unlike fetchAllNotices, it sets each message's uid from the row.
     */
    public List<Messages> fetchNotices(UserInfo users) {
        SQLiteDatabase db = instance.getReadableDatabase();
        List<Messages> resData = new ArrayList<Messages>();
        try {
            Cursor mCursor = db.query(true, "ssd_notices", new String[]{"uid", "times",
                    "title", "contents", "checks", "actions", "url"}, "uid=" + users.getUid(),
                    null, null, null, null, null);
            while (mCursor != null && mCursor.moveToNext()) {
                Messages res = new Messages();

                res.setUid(mCursor.getLong(mCursor.getColumnIndex("uid")));
                res.setContents(mCursor.getString(mCursor.getColumnIndex("contents")));
                res.setAction(mCursor.getInt(mCursor.getColumnIndex("actions")));
                res.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                res.setTime(mCursor.getLong(mCursor.getColumnIndex("times")));
                res.setUrl(mCursor.getString(mCursor.getColumnIndex("url")));
                res.setCheck(mCursor.getInt(mCursor.getColumnIndex("checks")) != 0);

                resData.add(res);
            }
        } catch (SQLException e) {
            if (e != null) {
                System.out.println(e.getMessage());
            }
        }
        db.close();
        return resData;
    }

}
