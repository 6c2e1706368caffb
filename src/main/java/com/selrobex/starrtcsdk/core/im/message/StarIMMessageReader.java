/*
 * Turns a JSON string into an XHIMMessage, copying type, code, contentData, atList and fromId only
 * when their keys exist and leaving other fields at Java defaults. targetId and msgIndex are never
 * read. The two methods differ only in how a missing time key is filled. Malformed JSON or a
 * wrongly typed value is printed, and the partly filled message is returned instead of an error.
 */
package com.selrobex.starrtcsdk.core.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息读取器（处理 JSON 解析）
 */
public class StarIMMessageReader {
    /**
     * Example: {"type":1,"contentData":"hi"} with defaultTime 5 yields type 1, code 0, contentData
     * "hi", fromId null and time 5.
     */
    public static XHIMMessage parseMessageWithDefaultTime(String json, long defaultTime) {
        XHIMMessage msg = new XHIMMessage();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("type")) msg.type = obj.getInt("type");
            if (obj.has("code")) msg.code = obj.getInt("code");
            if (obj.has("contentData")) msg.contentData = obj.getString("contentData");
            if (obj.has("atList")) msg.atList = obj.getString("atList");
            if (obj.has("fromId")) msg.fromId = obj.getString("fromId");
            if (obj.has("time")) {
                msg.time = obj.getLong("time");
            } else {
                msg.time = defaultTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static XHIMMessage parseMessageWithTimeString(String json, String timeString) {
        XHIMMessage msg = new XHIMMessage();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("type")) msg.type = obj.getInt("type");
            if (obj.has("code")) msg.code = obj.getInt("code");
            if (obj.has("contentData")) msg.contentData = obj.getString("contentData");
            if (obj.has("atList")) msg.atList = obj.getString("atList");
            if (obj.has("fromId")) msg.fromId = obj.getString("fromId");
            if (obj.has("time")) {
                msg.time = obj.getLong("time");
            } else {
                // The fallback time is parsed from text; a non-numeric or null timeString throws
                // NumberFormatException, which the JSONException handler does not catch.
                msg.time = Long.parseLong(timeString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
