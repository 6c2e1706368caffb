/*
 * Represents one chat message in three forms that must stay in step. Its fields are set by the app
 * or read from storage. It becomes a JSON body through toJsonString and is read back by the String
 * constructor. It is passed between components as a Parcel, written by writeToParcel and read back
 * by the Parcel constructor. In JSON, packetId travels under the key messageId. isMySend compares
 * fromUserId with the login user held by BaseApplication. A new field must be added to each form
 * that should carry it, at the same position in both parcel methods.
 */
package com.albetia.youguang.im.model.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.model.ChatParamEntity;

/**
 * One chat message: a row of the conversation's table in ChatMessageDao, and the JSON body of the XMPP stanza.
 * Types: 1 text, 2 image, 3 voice, 4 location, 5 gif, 6 video, 8 card, 9 file, 10 tip, 26 read receipt,
 * 27 comment refresh, 28 saved only, 29/30 call records, 80 image-text, 110 retract, 111 reply.
 */
public class ChatMessage implements Parcelable {

    /**
     * _id is the local row key; it is not in the JSON body, so a message parsed from a stanza has
     * 0 until it is set.
     */
    private int _id;
    private int type;
    private String content;
    private String filePath;
    /**
     * fileSize is an int, so it can hold at most 2147483647 bytes.
     */
    private int fileSize;
    private int timeLen;
    private int timeSend;
    /**
     * packetId is written and read under the JSON key messageId, so a receiver matches receipts by
     * that key.
     */
    private String packetId;
    private String fromUserId;
    private String fromUserName;
    private String fromUserInfoId;
    private String toUserInfoId;
    private String fromProfileImg;
    private String toProfileImg;
    private String objectId;
    /**
     * Coordinates are kept as the strings received, so no number parsing or rounding happens here.
     */
    private String location_x;
    private String location_y;
    private String jId;
    private String groupName;
    /** 0 sending, 1 sent (delivery receipt), 2 failed */
    private int messageState;
    /**
     * messageState, isUpload, isDownload, isRead and hasRead are local state. They never appear in
     * the JSON body, so a parsed message starts with them at 0 or false, but the parcel carries
     * them.
     */
    private boolean isUpload;
    private boolean isDownload;
    /** the media was opened */
    private boolean isRead;
    /** read receipt received (own message) or sent (other's message) */
    private boolean hasRead;
    /** the conversation a shared message goes to (IMShareHelper); not parcelled */
    private ChatParamEntity paramEntity;

    /**
     * An empty message for callers to fill through setters; numbers start at 0, booleans at false
     * and strings at null.
     */
    public ChatMessage() {
    }

    /** Reads a message body as sent by toJsonString. */
    public ChatMessage(String jsonBody) {
        // A key missing from the JSON leaves its field at the default, because getIntValue gives 0
        // and getString gives null.
        try {
            JSONObject json = JSON.parseObject(jsonBody);
            // parseObject can give null, for example for null text; the message then keeps every
            // default.
            if (json == null) {
                return;
            }
            type = json.getIntValue("type");
            content = json.getString("content");
            // A body made with toJsonString(true) lacks filePath, fileSize, timeLen, toUserInfoId,
            // toProfileImg and the location keys, so those fields stay null or 0.
            filePath = json.getString("filePath");
            fileSize = json.getIntValue("fileSize");
            timeLen = json.getIntValue("timeLen");
            timeSend = json.getIntValue("timeSend");
            packetId = json.getString("messageId");
            fromUserId = json.getString("fromUserId");
            fromUserName = json.getString("fromUserName");
            fromUserInfoId = json.getString("fromUserInfoId");
            toUserInfoId = json.getString("toUserInfoId");
            fromProfileImg = json.getString("fromProfileImg");
            toProfileImg = json.getString("toProfileImg");
            objectId = json.getString("objectId");
            location_x = json.getString("location_x");
            location_y = json.getString("location_y");
            jId = json.getString("jId");
            groupName = json.getString("groupName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stanza body. All fields for the content types 1..10; the short form (type, content, objectId, time and
     * sender) for the others, which carry their data in content and objectId.
     */
    public String toJsonString(boolean isShort) {
        // The keys mirror the String constructor, so toJsonString(false) followed by new
        // ChatMessage(json) restores every field that constructor reads. The method never looks at
        // type; the caller chooses isShort.
        JSONObject json = new JSONObject();
        json.put("type", type);
        // fastjson by default leaves out keys whose value is null, so an unset content or objectId
        // is simply absent, and the receiver reads it as null.
        json.put("content", content);
        json.put("objectId", objectId);
        json.put("timeSend", timeSend);
        json.put("messageId", packetId);
        json.put("fromUserId", fromUserId);
        json.put("fromUserName", fromUserName);
        json.put("fromUserInfoId", fromUserInfoId);
        json.put("fromProfileImg", fromProfileImg);
        json.put("jId", jId);
        json.put("groupName", groupName);
        // For example, toJsonString(true) on an image message drops filePath and fileSize, so the
        // receiver gets only content, objectId and the sender fields.
        if (!isShort) {
            json.put("filePath", filePath);
            json.put("fileSize", fileSize);
            json.put("timeLen", timeLen);
            json.put("toUserInfoId", toUserInfoId);
            json.put("toProfileImg", toProfileImg);
            json.put("location_x", location_x);
            json.put("location_y", location_y);
        }
        return json.toJSONString();
    }

    /**
     * Gives false when no one is logged in or fromUserId is null or empty. For example, fromUserId
     * "100" gives true when the login user's id is "100", and false when mLoginUser is null.
     */
    public boolean isMySend() {
        String me = BaseApplication.getInstance().mLoginUser == null ? null
                : BaseApplication.getInstance().mLoginUser.getUserId();
        // The emptiness test comes first, so equals is never called on a null fromUserId; a null
        // login id makes equals false.
        return !TextUtils.isEmpty(fromUserId) && fromUserId.equals(me);
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getFileSize() { return fileSize; }
    public void setFileSize(int fileSize) { this.fileSize = fileSize; }
    public int getTimeLen() { return timeLen; }
    public void setTimeLen(int timeLen) { this.timeLen = timeLen; }
    public int getTimeSend() { return timeSend; }
    public void setTimeSend(int timeSend) { this.timeSend = timeSend; }
    public String getPacketId() { return packetId; }
    public void setPacketId(String packetId) { this.packetId = packetId; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getFromUserName() { return fromUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public String getFromUserInfoId() { return fromUserInfoId; }
    public void setFromUserInfoId(String fromUserInfoId) { this.fromUserInfoId = fromUserInfoId; }
    public String getToUserInfoId() { return toUserInfoId; }
    public void setToUserInfoId(String toUserInfoId) { this.toUserInfoId = toUserInfoId; }
    public String getFromProfileImg() { return fromProfileImg; }
    public void setFromProfileImg(String fromProfileImg) { this.fromProfileImg = fromProfileImg; }
    public String getToProfileImg() { return toProfileImg; }
    public void setToProfileImg(String toProfileImg) { this.toProfileImg = toProfileImg; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public String getLocation_x() { return location_x; }
    public void setLocation_x(String location_x) { this.location_x = location_x; }
    public String getLocation_y() { return location_y; }
    public void setLocation_y(String location_y) { this.location_y = location_y; }
    public String getjId() { return jId; }
    public void setjId(String jId) { this.jId = jId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public int getMessageState() { return messageState; }
    public void setMessageState(int messageState) { this.messageState = messageState; }
    public boolean isUpload() { return isUpload; }
    public void setUpload(boolean upload) { isUpload = upload; }
    public boolean isDownload() { return isDownload; }
    public void setDownload(boolean download) { isDownload = download; }
    public boolean isRead() { return isRead; }
    public void setRead(boolean read) { isRead = read; }
    /**
     * HasRead and set_Read are the accessors for hasRead, named unlike the others; any rename must
     * change every caller too.
     */
    public boolean HasRead() { return hasRead; }
    public void set_Read(boolean hasRead) { this.hasRead = hasRead; }
    public ChatParamEntity getParamEntity() { return paramEntity; }
    public void setParamEntity(ChatParamEntity paramEntity) { this.paramEntity = paramEntity; }

    /**
     * Shows only id, type, packetId, sender, content and state, for logs; paths, names and
     * location are left out.
     */
    @Override
    public String toString() {
        return "ChatMessage{_id=" + _id + ", type=" + type + ", packetId=" + packetId + ", from=" + fromUserId
                + ", content=" + content + ", state=" + messageState + "}";
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the parcel format: the Parcel constructor must read the same fields
     * with the same types in exactly this order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(filePath);
        dest.writeInt(fileSize);
        dest.writeInt(timeLen);
        dest.writeInt(timeSend);
        dest.writeString(packetId);
        dest.writeString(fromUserId);
        dest.writeString(fromUserName);
        dest.writeString(fromUserInfoId);
        dest.writeString(toUserInfoId);
        dest.writeString(fromProfileImg);
        dest.writeString(toProfileImg);
        dest.writeString(objectId);
        dest.writeString(location_x);
        dest.writeString(location_y);
        dest.writeString(jId);
        dest.writeString(groupName);
        dest.writeInt(messageState);
        // Each boolean is written as an int, 1 or 0, and read back in the same position.
        dest.writeInt(isUpload ? 1 : 0);
        dest.writeInt(isDownload ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(hasRead ? 1 : 0);
    }

    /**
     * Reads the fields back in writeToParcel's order; paramEntity is not in the parcel, so it
     * comes back null.
     */
    protected ChatMessage(Parcel in) {
        _id = in.readInt();
        type = in.readInt();
        content = in.readString();
        filePath = in.readString();
        fileSize = in.readInt();
        timeLen = in.readInt();
        timeSend = in.readInt();
        packetId = in.readString();
        fromUserId = in.readString();
        fromUserName = in.readString();
        fromUserInfoId = in.readString();
        toUserInfoId = in.readString();
        fromProfileImg = in.readString();
        toProfileImg = in.readString();
        objectId = in.readString();
        location_x = in.readString();
        location_y = in.readString();
        jId = in.readString();
        groupName = in.readString();
        messageState = in.readInt();
        // Any value other than 1 reads as false, which matches the 1 or 0 written above.
        isUpload = in.readInt() == 1;
        isDownload = in.readInt() == 1;
        isRead = in.readInt() == 1;
        hasRead = in.readInt() == 1;
    }

    /**
     * Android needs this static CREATOR to rebuild ChatMessage objects and arrays from a Parcel;
     * it delegates to the Parcel constructor.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            // Gives an array of nulls of the asked size, for Parcel to fill.
            return new ChatMessage[size];
        }
    };
}
