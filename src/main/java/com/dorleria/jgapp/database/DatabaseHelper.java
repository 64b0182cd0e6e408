/*
 * Keeps a local SQLite record of past logins, one row per organisation name, user name, hashed
 * password and rmbPassword integer, behind a single process-wide helper. Read methods turn each
 * cursor row into a map from column name to string value and return a list of these maps. Write
 * methods catch every exception and report failure through their return value (false or -1). The
 * table declares no key, so calling insertUser for a pair that is already stored adds a second
 * row; isExist lets a caller choose updateUser for that pair instead.
 */
package com.dorleria.jgapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate runs only
     * when the database file is first created.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "jianguan";
    private static final String TAG = "jianguan_DB";

    /**
     * No primary key or unique constraint, so duplicate organisation/user rows are possible;
     * rmbPassword is stored as an integer column.
     */
    private static final String CREATE_USER_HISTORY_SQL = "create table if not exists user_history(" +
            "userName text, orgName text, password text, rmbPassword integer)";

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static DatabaseHelper instance;

    /**
     * Synchronized so that concurrent first calls still create only one helper; the context from
     * the first call is kept for the life of the process, and later contexts are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The "if not exists" clause makes running this statement again harmless.
        db.execSQL(CREATE_USER_HISTORY_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // 获取用户机构列表
    public List<Map<String, String>> getOrgs() {
        List<Map<String, String>> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The first argument, true, makes the query distinct, so an organisation with many
            // users appears once. Each map has the single key "orgName", and no ordering is
            // requested. An empty table gives an empty list.
            cursor = this.getReadableDatabase().query(true, "user_history",
                    new String[]{"orgName"}, null, null, null, null, null, null);
            int columnNum = cursor.getColumnCount();
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < columnNum; i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                datas.add(map);
            }
        } catch (Exception e) {
            // On any error the rows gathered so far are returned instead of an exception being
            // thrown.
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    // 查询某个公司的所有用户
    public List<Map<String, String>> getUsers(String orgName) {
        List<Map<String, String>> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null column list selects every column, so each map holds userName, orgName,
            // password and rmbPassword. rmbPassword comes back in its string form, for example
            // "1", and password is the stored hash.
            cursor = this.getReadableDatabase().query("user_history",
                    null, "orgName=?", new String[]{orgName}, null, null, null, null);
            int columnNum = cursor.getColumnCount();
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < columnNum; i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                datas.add(map);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return datas;
    }

    // 查询是否存在这个公司-用户组合
    public boolean isExist(String orgName, String userName) {
        Cursor cursor = null;
        try {
            // COUNT(*) always yields exactly one row. Two duplicate rows for the pair give 2,
            // which still counts as present.
            cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM user_history " +
                    "WHERE orgName=? and userName=?", new String[]{orgName, userName});
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // A query error is reported the same way as a pair that is not stored.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 删除机构
    public boolean deleteOrg(String orgName) {
        try {
            // Removes every user row under the organisation. The deleted-row count is ignored, so
            // true is returned even when nothing matched.
            this.getWritableDatabase().delete("user_history", "orgName=?", new String[]{orgName});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    //删除用户
    public boolean deleteUser(String orgName, String userName) {
        try {
            // Deletes all rows for the pair, duplicates included; true does not mean that a row
            // existed.
            this.getWritableDatabase().delete("user_history", "orgName=? and userName=?",
                    new String[]{orgName, userName});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    // 插入用户
    public long insertUser(String orgName, String userName, String password, int rmbPassword) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("orgName", orgName);
            cv.put("userName", userName);
            // The hex MD5 digest is lowercased, so stored hashes compare consistently no matter
            // what case the utility returns.
            cv.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
            cv.put("rmbPassword", rmbPassword);
            // Returns the new row id, or -1 when SQLite reports a failure; exceptions also map to
            // -1, so a caller cannot tell the two apart.
            return db.insert("user_history", null, cv);
        } catch (Exception e) {
            return -1;
        }
    }

    // 更新用户登录信息
    public long updateUser(String orgName, String userName, String password, int rmbPassword) {
        SQLiteDatabase db;
        int count;
        try {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("orgName", orgName);
            cv.put("userName", userName);
            cv.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
            cv.put("rmbPassword", rmbPassword);
            // Rewrites every column of every row that matches the pair, the password hash
            // included, so the password text must be passed again. It returns the number of
            // changed rows: 0 when the pair is not stored and -1 on an exception.
            count = db.update("user_history", cv, "orgName=? and userName=?",
                    new String[]{orgName, userName});
        } catch (Exception e) {
            return -1;
        }
        return count;
    }

}
