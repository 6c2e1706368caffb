/*
 * Describes one conversation row: who it is with, room details when it is a group, and a preview
 * of the latest message with its time, type and unread count. The class has plain getters and
 * setters only. It enforces no rule between fields, so keeping roomFlag consistent with userId and
 * the room fields is up to whoever fills it.
 */
package com.albetia.youguang.im.model;

/**
 * A conversation of the login user (ownerId): a single chat with userId (an IM user id, roomFlag 0) or a group
 * room (userId = room jid, roomFlag 1), with its last message, time and unread count. Kept by FriendDao.
 */
public class Friend {
    /**
     * Local row key; it stays 0 until a value is set, so a new conversation is told apart from a
     * stored one by this value.
     */
    private int _id;
    private String ownerId;
    private String userId;
    private String nickName;
    private String description;
    /**
     * roomFlag decides how userId is read: with 0 it is a person, with 1 it is a room jid; any
     * other value has no meaning here.
     */
    private int roomFlag;
    /**
     * roomId, roomCreateUserId, roomMyNickName and roomTalkTime carry meaning only for rooms;
     * nothing here clears them when roomFlag is 0.
     */
    private String roomId;
    private String roomCreateUserId;
    private String roomMyNickName;
    private int roomTalkTime;
    private int status;
    private int timeCreate;
    /**
     * timeCreate and timeSend are ints, so any time copied in from a long must be in a unit that
     * fits in 32 bits.
     */
    private int timeSend;
    private String fromProfileImg;
    private String toUserInfoId;
    /**
     * content and type describe the latest message, the one the conversation list previews; they
     * are replaced as new messages arrive, not appended.
     */
    private String content;
    private int type;
    /**
     * Callers set the whole count each time; there is no increment or reset method, so reading and
     * writing it happen in separate steps.
     */
    private int unReadNum;
    /**
     * A plain flag that defaults to false; nothing here clears it when unReadNum goes back to 0.
     */
    private boolean aitMe;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getRoomFlag() { return roomFlag; }
    public void setRoomFlag(int roomFlag) { this.roomFlag = roomFlag; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getRoomCreateUserId() { return roomCreateUserId; }
    public void setRoomCreateUserId(String roomCreateUserId) { this.roomCreateUserId = roomCreateUserId; }
    public String getRoomMyNickName() { return roomMyNickName; }
    public void setRoomMyNickName(String roomMyNickName) { this.roomMyNickName = roomMyNickName; }
    public int getRoomTalkTime() { return roomTalkTime; }
    public void setRoomTalkTime(int roomTalkTime) { this.roomTalkTime = roomTalkTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getTimeCreate() { return timeCreate; }
    public void setTimeCreate(int timeCreate) { this.timeCreate = timeCreate; }
    public int getTimeSend() { return timeSend; }
    public void setTimeSend(int timeSend) { this.timeSend = timeSend; }
    public String getFromProfileImg() { return fromProfileImg; }
    public void setFromProfileImg(String fromProfileImg) { this.fromProfileImg = fromProfileImg; }
    public String getToUserInfoId() { return toUserInfoId; }
    public void setToUserInfoId(String toUserInfoId) { this.toUserInfoId = toUserInfoId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getUnReadNum() { return unReadNum; }
    public void setUnReadNum(int unReadNum) { this.unReadNum = unReadNum; }
    public boolean isAitMe() { return aitMe; }
    public void setAitMe(boolean aitMe) { this.aitMe = aitMe; }
}
