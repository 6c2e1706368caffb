/*
 * Carries one standalone message as a plain bean: callers fill it through the setters, then
 * toJsonString turns the six fields into one flat JSON object for sending.
 */
package com.albetia.youguang.im.model.message;

import com.alibaba.fastjson.JSONObject;

/** A message outside a conversation (type and content only), sent by XChatManager as it is. */
public class NewFriendMessage {
    private String packetId;
    private int type;
    private String content;
    private String fromUserId;
    private String fromUserName;
    private int timeSend;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("content", content);
        // The packet id goes out under the key messageId, not packetId, so the receiving side
        // reads it by that name; fastjson's toJSONString leaves out keys whose value is null by
        // default.
        json.put("messageId", packetId);
        json.put("fromUserId", fromUserId);
        json.put("fromUserName", fromUserName);
        json.put("timeSend", timeSend);
        return json.toJSONString();
    }

    public String getPacketId() { return packetId; }
    public void setPacketId(String packetId) { this.packetId = packetId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getFromUserName() { return fromUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public int getTimeSend() { return timeSend; }
    public void setTimeSend(int timeSend) { this.timeSend = timeSend; }
}
