/*
 * Creates outgoing XHIMMessage objects and stamps each with sender, target, the current time in
 * milliseconds, and a msgIndex from one static counter shared by every builder method. Control
 * builders set type to MSG_TYPE_CONTROL plus the given code. Text builders set MSG_TYPE_CUSTOMER
 * and put the text in contentData. Only buildScheduleMessage turns extra input into JSON content,
 * and only for the two VoIP call codes.
 */
package com.selrobex.starrtcsdk.core.im.message;

import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息构建器
 */
public class StarIMMessageBuilder {
    /**
     * Next index to hand out; it starts at 0 and each build call post-increments it, so the first
     * message gets 0 and leaves 1 here. Because it is static, the numbering runs across all
     * callers, and after 2147483647 the increment wraps to Integer.MIN_VALUE.
     */
    private static int msgIndexCounter = 0;

    /**
     * Returns the index the next built message will receive, not the last one used.
     */
    public static int getMsgIndexCounter() {
        return msgIndexCounter;
    }

    /**
     * 构建控制消息
     */
    public static XHIMMessage buildControlMessage(String fromId, String targetId, int controlCode) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CONTROL;
        msg.code = controlCode;
        // Control messages built here carry an empty, non-null payload, while
        // buildBareControlMessage leaves contentData null.
        msg.contentData = "";
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }

    /**
     * 构建控制消息，呼叫邀请时附带调度信息
     */
    public static XHIMMessage buildScheduleMessage(String fromId, String targetId, int controlCode, Object scheduleInfo) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CONTROL;
        msg.code = controlCode;

        String data = "";
        // Only call invites (code 1000 or audio code 1100) carry schedule data; any other code
        // keeps contentData "" and never reads scheduleInfo.
        if (controlCode == StarIMMessageType.CONTROL_CODE_VOIP_CALL ||
                controlCode == StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO) {
            // The cast requires a StarScheduleInfo: any other type throws ClassCastException, and
            // null throws NullPointerException on the first field read, and neither is caught.
            StarScheduleInfo schedule = (StarScheduleInfo) scheduleInfo;
            JSONObject json = new JSONObject();
            try {
                json.put("VoIP_protocal_type", schedule.scheduleType);
                json.put("VoIP_server_IP", schedule.scheduleServer);
                json.put("VoIP_server_Port", schedule.schedulePort);
                json.put("ts", schedule.ts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = json.toString();
        }
        msg.contentData = data;
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }

    /**
     * 构建文本消息
     */
    public static XHIMMessage buildTextMessage(String fromId, String targetId, String text) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        msg.contentData = text;
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }

    /**
     * 构建带@人的文本消息。
     *
     * @param fromId      发送者 userId
     * @param targetId    接收者 ID
     * @param atList      被@用户 ID 列表
     * @param text        消息内容
     */
    public static XHIMMessage buildTextMessageWithAt(String fromId, String targetId,
                                                       String atList, String text) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        msg.contentData = text;
        msg.fromId = fromId;
        msg.targetId = targetId;
        // atList is stored as one string, exactly as given, and toJson writes it only when it is
        // non-null.
        msg.atList = atList;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }

    /**
     * 构建控制消息（不设置 contentData）
     */
    public static XHIMMessage buildBareControlMessage(String fromId, String targetId, int controlCode, Object scheduleInfo) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CONTROL;
        msg.code = controlCode;
        // Unlike buildControlMessage, this leaves contentData null and never reads scheduleInfo.
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }

    /**
     * 构建文本消息
     */
    public static XHIMMessage buildPlainMessage(String fromId, String targetId, String text) {
        // Sets the same fields as buildTextMessage and likewise advances the shared counter.
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        msg.contentData = text;
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }
}
