/*
 * One lazily created helper opens im.db and creates the fixed tables on first open.
 * Per-conversation message tables are not made here: messageTable names them, and ChatMessageDao
 * creates them on demand. friend holds one row per owner and contact pair, carrying the
 * conversation summary and the unread count. getInstance uses the application instance, so that
 * instance must already exist.
 */
package com.albetia.youguang.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albetia.youguang.BaseApplication;

/** The IM database: conversations, users, local videos, circle messages, and one message table per conversation. */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "im.db";
    private static final int DB_VERSION = 1;
    private static SQLiteHelper sInstance;

    /**
     * Synchronized, so threads racing on first use still share one helper.
     */
    public static synchronized SQLiteHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SQLiteHelper(BaseApplication.getInstance());
        }
        return sInstance;
    }

    private SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT NOT NULL, userId TEXT NOT NULL,"
                + " nickName TEXT, description TEXT, roomFlag INTEGER DEFAULT 0, roomId TEXT, roomCreateUserId TEXT,"
                + " roomMyNickName TEXT, roomTalkTime INTEGER DEFAULT 0, status INTEGER DEFAULT 0, timeCreate INTEGER DEFAULT 0,"
                + " timeSend INTEGER DEFAULT 0, fromProfileImg TEXT, toUserInfoId TEXT, content TEXT, type INTEGER DEFAULT 0,"
                + " unReadNum INTEGER DEFAULT 0, UNIQUE (ownerId, userId))");
        db.execSQL("CREATE TABLE user (userId TEXT PRIMARY KEY, telephone TEXT, password TEXT, nickName TEXT)");
        db.execSQL("CREATE TABLE video_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, filePath TEXT,"
                + " fileLength INTEGER, fileSize INTEGER, createTime TEXT, desc TEXT)");
        db.execSQL("CREATE TABLE circle_message (msgId TEXT PRIMARY KEY, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Table of the conversation of owner with friend (a user id or a room jid); ids are reduced to letters, digits and '_'. */
    public static String messageTable(String owner, String friend) {
        // Every character other than an ASCII letter or digit becomes '_', e.g. owner "u1" and
        // friend "room@conf" give msg_u1__room_conf. A null id becomes "null", and the double
        // underscore separates the two ids.
        return "msg_" + String.valueOf(owner).replaceAll("[^A-Za-z0-9]", "_") + "__"
                + String.valueOf(friend).replaceAll("[^A-Za-z0-9]", "_");
    }
}
