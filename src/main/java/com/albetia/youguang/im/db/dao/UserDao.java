/*
 * Keeps one row per userId in the user table, saved on login and read back by id. Saving replaces
 * on conflict with the userId key, so a second save of the same user overwrites telephone,
 * password and nickname instead of failing.
 */
package com.albetia.youguang.im.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albetia.youguang.im.db.SQLiteHelper;
import com.albetia.youguang.im.model.User;

/** The IM users that logged in on this device. */
public class UserDao {
    private static UserDao sInstance;

    public static synchronized UserDao getInstance() {
        if (sInstance == null) {
            sInstance = new UserDao();
        }
        return sInstance;
    }

    public User getUserByUserId(String userId) {
        try (Cursor c = SQLiteHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT userId, telephone, password, nickName FROM user WHERE userId = ?", new String[]{String.valueOf(userId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            // These indexes follow the SELECT column list, not the table layout, so the two must
            // change together.
            user.setUserId(c.getString(0));
            user.setTelephone(c.getString(1));
            user.setPassword(c.getString(2));
            user.setNickName(c.getString(3));
            return user;
        }
    }

    public boolean saveUserLogin(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("userId", user.getUserId());
        v.put("telephone", user.getTelephone());
        v.put("password", user.getPassword());
        v.put("nickName", user.getNickName());
        SQLiteDatabase db = SQLiteHelper.getInstance().getWritableDatabase();
        // insertWithOnConflict returns -1 on error, giving false; any row id, including that of a
        // replaced row, gives true.
        return db.insertWithOnConflict("user", null, v, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }
}
