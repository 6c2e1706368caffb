/*
 * Holds a room as parsed from an invitation's reason with fastjson: server id, jid, name,
 * description, userId and timeSend, all with plain getters and setters.
 */
package com.albetia.youguang.im.model;

/** A group room as sent in an invitation's reason (fastjson). */
public class MucRoomSimple {
    private String id;
    /**
     * jid is the value Friend stores as userId for a room, so it links an invitation to its
     * conversation row.
     */
    private String jid;
    private String name;
    private String desc;
    private String userId;
    /**
     * timeSend is an int, like Friend.timeSend, so it can be copied across without conversion.
     */
    private int timeSend;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getTimeSend() { return timeSend; }
    public void setTimeSend(int timeSend) { this.timeSend = timeSend; }
}
