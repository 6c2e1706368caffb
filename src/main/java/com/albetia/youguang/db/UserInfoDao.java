/*
 * Caches user profiles as Gson JSON in a SQLite table under one text key: the user id when it is
 * set, otherwise the IM user id. getUserInfo first looks up the given id. Only when that misses
 * for the logged-in user's id from preferences does it retry with the login's IM user id, which
 * finds a profile saved before its id was known. Each call opens and then closes the helper.
 */
package com.albetia.youguang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.util.SpUtil;
import com.google.gson.Gson;

/**
 * Users' profiles kept on the device, by user id, or by IM user id when the id is not known.
 */
public class UserInfoDao {

    private static final String TABLE = "user_info";
    private final Helper helper;
    private final Gson gson = new Gson();
    private final Context context;

    public UserInfoDao(Context context) {
        this.context = context.getApplicationContext();
        helper = new Helper(this.context);
    }

    public void saveUserInfo(UserInfoBean user) {
        if (user == null) {
            return;
        }
        // The id wins over the IM id; e.g. a user with id 42 and an IM id is stored under "42",
        // and a user with no id is stored under the IM id.
        String key = user.getId() != null ? String.valueOf(user.getId()) : user.getImUserId();
        // A user with neither key is silently not stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_key", key);
        values.put("json", gson.toJson(user));
        // Saving under the same key again replaces the earlier JSON.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /**
     * The profile kept for a user id; for the logged-in user it is also found by the IM user id of
     * the login.
     */
    public UserInfoBean getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        UserInfoBean user = query(userId);
        // The fallback applies only to the id saved under app_user_id and needs a login carrying
        // its info bean; for any other user a miss returns null.
        if (user == null && userId.equals(SpUtil.get(context, "app_user_id", ""))
                && BaseApplication.getLogin() != null && BaseApplication.getLogin().getInfoBean() != null) {
            user = query(BaseApplication.getLogin().getInfoBean().getImUserId());
        }
        return user;
    }

    private UserInfoBean query(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"json"}, "user_key = ?",
                new String[]{key}, null, null, null)) {
            // No row gives null; otherwise the stored JSON is turned back into a bean.
            return c.moveToFirst() ? gson.fromJson(c.getString(0), UserInfoBean.class) : null;
        } finally {
            helper.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "user_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (user_key TEXT PRIMARY KEY, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
