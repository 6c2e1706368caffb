package com.albetia.youguang.im.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albetia.youguang.im.db.SQLiteHelper;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/** The login user's conversations (single chats and rooms), keyed by (ownerId, userId). */
public class FriendDao {
    private static FriendDao sInstance;

    public static synchronized FriendDao getInstance() {
        if (sInstance == null) {
            sInstance = new FriendDao();
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return SQLiteHelper.getInstance().getWritableDatabase();
    }

    public Friend getFriend(String owner, String userId) {
        try (Cursor c = db().rawQuery("SELECT * FROM friend WHERE ownerId = ? AND userId = ?",
                new String[]{String.valueOf(owner), String.valueOf(userId)})) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public Friend getMucFriendByRoomId(String roomJid) {
        try (Cursor c = db().rawQuery("SELECT * FROM friend WHERE userId = ? AND roomFlag = 1 ORDER BY _id DESC LIMIT 1",
                new String[]{String.valueOf(roomJid)})) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public synchronized void createOrUpdateFriend(Friend friend) {
        ContentValues v = new ContentValues();
        v.put("ownerId", friend.getOwnerId());
        v.put("userId", friend.getUserId());
        v.put("nickName", friend.getNickName());
        v.put("description", friend.getDescription());
        v.put("roomFlag", friend.getRoomFlag());
        v.put("roomId", friend.getRoomId());
        v.put("roomCreateUserId", friend.getRoomCreateUserId());
        v.put("roomMyNickName", friend.getRoomMyNickName());
        v.put("roomTalkTime", friend.getRoomTalkTime());
        v.put("status", friend.getStatus());
        v.put("timeCreate", friend.getTimeCreate());
        v.put("timeSend", friend.getTimeSend());
        v.put("fromProfileImg", friend.getFromProfileImg());
        v.put("toUserInfoId", friend.getToUserInfoId());
        v.put("content", friend.getContent());
        v.put("type", friend.getType());
        v.put("unReadNum", friend.getUnReadNum());
        if (db().update("friend", v, "ownerId = ? AND userId = ?",
                new String[]{String.valueOf(friend.getOwnerId()), String.valueOf(friend.getUserId())}) == 0) {
            friend.set_id((int) db().insert("friend", null, v));
        }
    }

    /** A single-chat conversation with the IM user imUserId (app user appUserId). */
    public void createChatFriend(String owner, String imUserId, String appUserId, String name, String lastContent,
                                 String profileImg, int unReadNum) {
        Friend friend = new Friend();
        friend.setOwnerId(owner);
        friend.setUserId(imUserId);
        friend.setToUserInfoId(appUserId);
        friend.setNickName(name);
        friend.setContent(lastContent);
        friend.setFromProfileImg(profileImg);
        friend.setUnReadNum(unReadNum);
        friend.setRoomFlag(0);
        friend.setStatus(2);
        friend.setTimeCreate((int) (System.currentTimeMillis() / 1000));
        createOrUpdateFriend(friend);
    }

    /** A room conversation: userId is the room jid, roomId the group id. */
    public void createMucChatFriend(String owner, String roomJid, String name, String desc, String roomId,
                                    String createUserId, String profileImg, int unReadNum) {
        Friend friend = new Friend();
        friend.setOwnerId(owner);
        friend.setUserId(roomJid);
        friend.setNickName(name);
        friend.setDescription(desc);
        friend.setRoomId(roomId);
        friend.setToUserInfoId(roomId);
        friend.setRoomCreateUserId(createUserId);
        friend.setFromProfileImg(profileImg);
        friend.setUnReadNum(unReadNum);
        friend.setRoomFlag(1);
        friend.setStatus(2);
        friend.setTimeCreate((int) (System.currentTimeMillis() / 1000));
        createOrUpdateFriend(friend);
    }

    public void deleteFriend(String owner, String userId) {
        db().delete("friend", "ownerId = ? AND userId = ?", new String[]{String.valueOf(owner), String.valueOf(userId)});
    }

    /** Conversations that have a last message, the most recent first. */
    public List<Friend> getNearlyFriendMsg(String owner) {
        List<Friend> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM friend WHERE ownerId = ? AND content IS NOT NULL ORDER BY timeSend DESC",
                new String[]{String.valueOf(owner)})) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    /** The owner's group rooms. */
    public List<Friend> getRooms(String owner) {
        List<Friend> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM friend WHERE ownerId = ? AND roomFlag = 1", new String[]{String.valueOf(owner)})) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    public void markUserMessageRead(String owner, String userId) {
        ContentValues v = new ContentValues();
        v.put("unReadNum", 0);
        db().update("friend", v, "ownerId = ? AND userId = ?", new String[]{String.valueOf(owner), String.valueOf(userId)});
    }

    /** Takes the conversation off the recent list: no last message, nothing unread. */
    public void resetFriendMessage(String owner, String userId) {
        ContentValues v = new ContentValues();
        v.putNull("content");
        v.put("unReadNum", 0);
        db().update("friend", v, "ownerId = ? AND userId = ?", new String[]{String.valueOf(owner), String.valueOf(userId)});
    }

    public void updateMucFriendRoomName(String roomJid, String name) {
        ContentValues v = new ContentValues();
        v.put("nickName", name);
        db().update("friend", v, "userId = ? AND roomFlag = 1", new String[]{String.valueOf(roomJid)});
    }

    public void updateNickName(String owner, String userId, String name) {
        ContentValues v = new ContentValues();
        v.put("nickName", name);
        db().update("friend", v, "ownerId = ? AND userId = ?", new String[]{String.valueOf(owner), String.valueOf(userId)});
    }

    public void updateRoomMyNickName(String owner, String roomJid, String nickName) {
        ContentValues v = new ContentValues();
        v.put("roomMyNickName", nickName);
        db().update("friend", v, "ownerId = ? AND userId = ?", new String[]{String.valueOf(owner), String.valueOf(roomJid)});
    }

    /** The conversation's last message and time; one more unread when it came from someone else. */
    synchronized void updateLastMessage(String owner, String userId, ChatMessage message, boolean unread) {
        db().execSQL("UPDATE friend SET content = ?, type = ?, timeSend = ?, unReadNum = unReadNum + ? WHERE ownerId = ? AND userId = ?",
                new Object[]{message.getContent() == null ? "" : message.getContent(), message.getType(),
                        message.getTimeSend(), unread ? 1 : 0, owner, userId});
    }

    private Friend read(Cursor c) {
        Friend f = new Friend();
        f.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
        f.setOwnerId(c.getString(c.getColumnIndexOrThrow("ownerId")));
        f.setUserId(c.getString(c.getColumnIndexOrThrow("userId")));
        f.setNickName(c.getString(c.getColumnIndexOrThrow("nickName")));
        f.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
        f.setRoomFlag(c.getInt(c.getColumnIndexOrThrow("roomFlag")));
        f.setRoomId(c.getString(c.getColumnIndexOrThrow("roomId")));
        f.setRoomCreateUserId(c.getString(c.getColumnIndexOrThrow("roomCreateUserId")));
        f.setRoomMyNickName(c.getString(c.getColumnIndexOrThrow("roomMyNickName")));
        f.setRoomTalkTime(c.getInt(c.getColumnIndexOrThrow("roomTalkTime")));
        f.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        f.setTimeCreate(c.getInt(c.getColumnIndexOrThrow("timeCreate")));
        f.setTimeSend(c.getInt(c.getColumnIndexOrThrow("timeSend")));
        f.setFromProfileImg(c.getString(c.getColumnIndexOrThrow("fromProfileImg")));
        f.setToUserInfoId(c.getString(c.getColumnIndexOrThrow("toUserInfoId")));
        f.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        f.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        f.setUnReadNum(c.getInt(c.getColumnIndexOrThrow("unReadNum")));
        return f;
    }
}
