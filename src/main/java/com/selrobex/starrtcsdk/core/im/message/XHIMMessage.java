/*
 * Plain mutable message record used by the builder, the reader and the listener callbacks; toJson
 * writes it out as a JSON object string.
 */
package com.selrobex.starrtcsdk.core.im.message;

import com.selrobex.starrtcsdk.KeepMe;

import org.json.JSONException;
import org.json.JSONObject;

@KeepMe
public class XHIMMessage {
    public String fromId;
    public String targetId;
    public long time;
    public int msgIndex;
    public int type;  // 0=CONTROL, 1=CUSTOMER
    public int code;  // VoIP / 直播控制码
    public String contentData;

    public String atList;          // 被@用户ID列表

    /**
     * Writes every field, including targetId and msgIndex, which StarIMMessageReader does not read
     * back. atList is added only when non-null. A JSONException is printed, and the fields put so
     * far are still returned.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fromId", fromId);
            obj.put("targetId", targetId);
            obj.put("time", time);
            obj.put("msgIndex", msgIndex);
            obj.put("type", type);
            obj.put("code", code);
            obj.put("contentData", contentData);
            if (atList != null) obj.put("atList", atList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
