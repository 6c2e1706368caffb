/*
 * Stores and updates chat messages in one SQLite table per owner and conversation partner, each
 * made on first use by table(). Every public method resolves that table first, so reading or
 * updating a conversation with no messages creates an empty table. Saving is the only path that
 * touches the conversation summary: after a successful insert it hands the message to FriendDao.
 * packetId is the key for receipts and deletion; _id is the key for local state such as send,
 * upload and download.
 */
package com.albetia.youguang.im.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albetia.youguang.im.db.SQLiteHelper;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/** Messages of each conversation, one table per (owner, friend); the conversation row in FriendDao follows the last one. */
public class ChatMessageDao {
    private static ChatMessageDao sInstance;

    public static synchronized ChatMessageDao getInstance() {
        if (sInstance == null) {
            sInstance = new ChatMessageDao();
        }
        return sInstance;
    }

    /**
     * Fetched on every call; SQLiteOpenHelper keeps the database open once opened, so this does
     * not reopen the file each time.
     */
    private SQLiteDatabase db() {
        return SQLiteHelper.getInstance().getWritableDatabase();
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every call, which does nothing when the table exists. The
     * UNIQUE packetId column also rejects a duplicate that gets past the check in saving.
     */
    private String table(String owner, String friend) {
        String table = SQLiteHelper.messageTable(owner, friend);
        db().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packetId TEXT UNIQUE,"
                + " type INTEGER, content TEXT, filePath TEXT, fileSize INTEGER, timeLen INTEGER, timeSend INTEGER,"
                + " fromUserId TEXT, fromUserName TEXT, fromUserInfoId TEXT, toUserInfoId TEXT, fromProfileImg TEXT,"
                + " toProfileImg TEXT, objectId TEXT, location_x TEXT, location_y TEXT, jId TEXT, groupName TEXT,"
                + " messageState INTEGER DEFAULT 0, isUpload INTEGER DEFAULT 0, isDownload INTEGER DEFAULT 0,"
                + " isRead INTEGER DEFAULT 0, readReceipt INTEGER DEFAULT 0)");
        return table;
    }

    public boolean saveNewSingleChatMessage(String owner, String friend, ChatMessage message) {
        return saveNewSingleChatMessage(owner, friend, message, false);
    }

    /**
     * Inserts the message unless its packetId is already there, fills its _id, and makes it the conversation's last
     * message; a message from someone else adds one to the unread count.
     */
    public synchronized boolean saveNewSingleChatMessage(String owner, String friend, ChatMessage message, boolean isGroup) {
        // Without owner or friend there is no table to write to, so nothing is stored and false is
        // returned.
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(friend) || message == null) {
            return false;
        }
        String table = table(owner, friend);
        // The duplicate check needs a packetId; a message with a null packetId is always inserted,
        // since a UNIQUE column admits many nulls.
        if (!TextUtils.isEmpty(message.getPacketId())) {
            try (Cursor c = db().rawQuery("SELECT _id FROM " + table + " WHERE packetId = ?", new String[]{message.getPacketId()})) {
                if (c.moveToFirst()) {
                    return false;
                }
            }
        }
        ContentValues v = new ContentValues();
        v.put("packetId", message.getPacketId());
        v.put("type", message.getType());
        v.put("content", message.getContent());
        v.put("filePath", message.getFilePath());
        v.put("fileSize", message.getFileSize());
        v.put("timeLen", message.getTimeLen());
        v.put("timeSend", message.getTimeSend());
        v.put("fromUserId", message.getFromUserId());
        v.put("fromUserName", message.getFromUserName());
        v.put("fromUserInfoId", message.getFromUserInfoId());
        v.put("toUserInfoId", message.getToUserInfoId());
        v.put("fromProfileImg", message.getFromProfileImg());
        v.put("toProfileImg", message.getToProfileImg());
        v.put("objectId", message.getObjectId());
        v.put("location_x", message.getLocation_x());
        v.put("location_y", message.getLocation_y());
        v.put("jId", message.getjId());
        v.put("groupName", message.getGroupName());
        v.put("messageState", message.getMessageState());
        v.put("isUpload", message.isUpload() ? 1 : 0);
        v.put("isDownload", message.isDownload() ? 1 : 0);
        v.put("isRead", message.isRead() ? 1 : 0);
        v.put("readReceipt", message.HasRead() ? 1 : 0);
        // insert returns -1 on failure, e.g. a packetId collision caught by the UNIQUE constraint;
        // then neither the _id nor the conversation summary is touched.
        long id = db().insert(table, null, v);
        if (id < 0) {
            return false;
        }
        // The new row id is written back, so later updates by _id (send state, upload, download)
        // can find this row.
        message.set_id((int) id);
        // True when the sender is not the owner and the type is not 10, e.g. an incoming text from
        // another user; the owner's own send gives false.
        boolean fromOther = !owner.equals(message.getFromUserId()) && message.getType() != 10;
        FriendDao.getInstance().updateLastMessage(owner, friend, message, fromOther);
        return true;
    }

    /** Up to pageSize messages older than startId (0: the newest), newest first. */
    public List<ChatMessage> getSingleChatMessages(String owner, String friend, int startId, int pageSize) {
        String table = table(owner, friend);
        List<ChatMessage> list = new ArrayList<>();
        // Pages by _id: startId 0 takes the newest pageSize rows, and the next call passes the
        // smallest _id seen, e.g. rows 100..81, then startId 81 gives 80..61.
        String sql = "SELECT * FROM " + table + (startId > 0 ? " WHERE _id < ?" : "") + " ORDER BY _id DESC LIMIT ?";
        // The arguments follow the placeholders in order: the _id bound comes before the LIMIT
        // when present.
        String[] args = startId > 0 ? new String[]{String.valueOf(startId), String.valueOf(pageSize)}
                : new String[]{String.valueOf(pageSize)};
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    /** The message with this packetId, or null. */
    public ChatMessage findMsgById(String owner, String friend, String packetId) {
        String table = table(owner, friend);
        try (Cursor c = db().rawQuery("SELECT * FROM " + table + " WHERE packetId = ?", new String[]{packetId})) {
            // packetId is UNIQUE, so at most one row can match.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /**
     * Columns are found by name, so the column order in the table does not matter; flags are
     * stored as 0/1, and only 1 reads as true.
     */
    private ChatMessage read(Cursor c) {
        ChatMessage m = new ChatMessage();
        m.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
        m.setPacketId(c.getString(c.getColumnIndexOrThrow("packetId")));
        m.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        m.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
        m.setFileSize(c.getInt(c.getColumnIndexOrThrow("fileSize")));
        m.setTimeLen(c.getInt(c.getColumnIndexOrThrow("timeLen")));
        m.setTimeSend(c.getInt(c.getColumnIndexOrThrow("timeSend")));
        m.setFromUserId(c.getString(c.getColumnIndexOrThrow("fromUserId")));
        m.setFromUserName(c.getString(c.getColumnIndexOrThrow("fromUserName")));
        m.setFromUserInfoId(c.getString(c.getColumnIndexOrThrow("fromUserInfoId")));
        m.setToUserInfoId(c.getString(c.getColumnIndexOrThrow("toUserInfoId")));
        m.setFromProfileImg(c.getString(c.getColumnIndexOrThrow("fromProfileImg")));
        m.setToProfileImg(c.getString(c.getColumnIndexOrThrow("toProfileImg")));
        m.setObjectId(c.getString(c.getColumnIndexOrThrow("objectId")));
        m.setLocation_x(c.getString(c.getColumnIndexOrThrow("location_x")));
        m.setLocation_y(c.getString(c.getColumnIndexOrThrow("location_y")));
        m.setjId(c.getString(c.getColumnIndexOrThrow("jId")));
        m.setGroupName(c.getString(c.getColumnIndexOrThrow("groupName")));
        m.setMessageState(c.getInt(c.getColumnIndexOrThrow("messageState")));
        m.setUpload(c.getInt(c.getColumnIndexOrThrow("isUpload")) == 1);
        m.setDownload(c.getInt(c.getColumnIndexOrThrow("isDownload")) == 1);
        m.setRead(c.getInt(c.getColumnIndexOrThrow("isRead")) == 1);
        m.set_Read(c.getInt(c.getColumnIndexOrThrow("readReceipt")) == 1);
        return m;
    }

    /**
     * Goes through table(), so updating a conversation with no table creates it and changes zero
     * rows.
     */
    private void update(String owner, String friend, ContentValues v, String where, String... args) {
        db().update(table(owner, friend), v, where, args);
    }

    public void updateMessageSendState(String owner, String friend, int msgId, int state) {
        ContentValues v = new ContentValues();
        v.put("messageState", state);
        update(owner, friend, v, "_id = ?", String.valueOf(msgId));
    }

    /** Delivery receipt of an own message: state 1 (sent), looked up by packetId. */
    public void updateMessageSendState(String owner, String friend, String packetId, int state) {
        ContentValues v = new ContentValues();
        v.put("messageState", state);
        update(owner, friend, v, "packetId = ?", packetId);
    }

    /** Read receipt (type 26) of the message with this packetId. */
    public void updateMessageRead(String owner, String friend, String packetId, boolean read) {
        ContentValues v = new ContentValues();
        v.put("readReceipt", read ? 1 : 0);
        update(owner, friend, v, "packetId = ?", packetId);
    }

    /** The media of the message was opened. */
    public void updateMessageReadState(String owner, String friend, int msgId, boolean read) {
        ContentValues v = new ContentValues();
        v.put("isRead", read ? 1 : 0);
        update(owner, friend, v, "_id = ?", String.valueOf(msgId));
    }

    public void updateMessageDownloadState(String owner, String friend, int msgId, boolean downloaded, String filePath) {
        ContentValues v = new ContentValues();
        v.put("isDownload", downloaded ? 1 : 0);
        v.put("filePath", filePath);
        update(owner, friend, v, "_id = ?", String.valueOf(msgId));
    }

    /** After an upload: the URL goes to filePath for a location (type 4), to content otherwise; a failure marks it failed. */
    public void updateMessageUploadState(String owner, String friend, int msgId, boolean uploaded, String url, int type) {
        ContentValues v = new ContentValues();
        v.put("isUpload", uploaded ? 1 : 0);
        if (uploaded) {
            v.put(type == 4 ? "filePath" : "content", url);
        } else {
            // On failure only messageState changes, to 2; content and filePath keep their earlier
            // values.
            v.put("messageState", 2);
        }
        update(owner, friend, v, "_id = ?", String.valueOf(msgId));
    }

    public boolean deleteSingleChatMessage(String owner, String friend, ChatMessage message) {
        if (message == null) {
            return false;
        }
        // packetId is preferred when present; the _id path covers messages saved without one.
        if (!TextUtils.isEmpty(message.getPacketId())) {
            return deleteSingleChatMessage(owner, friend, message.getPacketId());
        }
        // delete returns the number of rows removed, so true means a matching row existed.
        return db().delete(table(owner, friend), "_id = ?", new String[]{String.valueOf(message.get_id())}) > 0;
    }

    public boolean deleteSingleChatMessage(String owner, String friend, String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        return db().delete(table(owner, friend), "packetId = ?", new String[]{packetId}) > 0;
    }

    public void deleteMessageTable(String owner, String friend) {
        // Drops the table directly, not through table(); the summary row in FriendDao is reset
        // only if that conversation has one.
        db().execSQL("DROP TABLE IF EXISTS " + SQLiteHelper.messageTable(owner, friend));
        Friend f = FriendDao.getInstance().getFriend(owner, friend);
        if (f != null) {
            FriendDao.getInstance().resetFriendMessage(owner, friend);
        }
    }

    /** A room member's new nickname on the messages they sent. */
    public void updateNickName(String owner, String room, String userId, String nickName) {
        ContentValues v = new ContentValues();
        v.put("fromUserName", nickName);
        // Changes every row sent by userId in that room's table; if there are none, nothing
        // changes.
        update(owner, room, v, "fromUserId = ?", userId);
    }

    /** The room's new name on the messages the user sent into it. */
    public void updateGroupName(String owner, String room, String userId, String groupName) {
        ContentValues v = new ContentValues();
        v.put("groupName", groupName);
        // Like updateNickName, this touches only rows whose fromUserId is userId.
        update(owner, room, v, "fromUserId = ?", userId);
    }
}
