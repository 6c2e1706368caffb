/*
 * Integer constants for the message type field, the control codes carried in a control message's
 * code field, and the delivery modes for sending.
 */
package com.selrobex.starrtcsdk.core.im.message;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class StarIMMessageType {
    // 消息类型
    public static final int MSG_TYPE_CONTROL = 0;  // 控制消息
    public static final int MSG_TYPE_CUSTOMER = 1;  // 普通聊天消息

    // 以下为 VoIP/控制消息码，放在控制消息的 code 字段中
    public static final int CONTROL_CODE_VOIP_CALL = 1000;  // 呼叫邀请
    public static final int CONTROL_CODE_VOIP_REFUSE = 1001;  // 拒绝接听
    public static final int CONTROL_CODE_VOIP_HANGUP = 1002;  // 挂断
    public static final int CONTROL_CODE_VOIP_BUSY = 1003;  // 忙线
    public static final int CONTROL_CODE_VOIP_CONNECT = 1004;  // 接通
    /**
     * This code and CONTROL_CODE_VOIP_CALL are the only ones for which buildScheduleMessage fills
     * contentData with schedule JSON.
     */
    public static final int CONTROL_CODE_VOIP_CALL_AUDIO = 1100;  // 音频呼叫
    // 直播控制码
    public static final int CONTROL_CODE_LIVE_APPLY_LINK = 2000;  // 申请连麦
    /**
     * Live codes are grouped by hundreds: 20xx covers link applications and their answers, 21xx
     * covers invitations and starting the link, and 2200 stops it.
     */
    public static final int CONTROL_CODE_LIVE_APPLY_LINK_AGREE = 2002;  // 同意连麦申请
    public static final int CONTROL_CODE_LIVE_APPLY_LINK_DISAGREE = 2004;  // 拒绝连麦申请
    public static final int CONTROL_CODE_LIVE_INVITE_LINK = 2100;  // 邀请连麦
    public static final int CONTROL_CODE_LIVE_INVITE_LINK_AGREE = 2102;  // 同意连麦邀请
    public static final int CONTROL_CODE_LIVE_INVITE_START_LINK = 2104;  // 开始连麦
    public static final int CONTROL_CODE_LIVE_INVITE_LINK_DISAGREE = 2106;  // 拒绝连麦邀请
    public static final int CONTROL_CODE_LIVE_LINK_STOP = 2200;  // 停止连麦
    // 消息发送方式
    public static final int MSG_SEND_TYPE_ON_LINE_NO_PUSH = 0; // 在线消息，不推送
    public static final int MSG_SEND_TYPE_OFF_LINE_NO_PUSH = 1; // 离线消息，不推送
    public static final int MSG_SEND_TYPE_OFF_LINE_PUSH = 2; // 离线消息，推送
    public static final int MSG_SEND_TYPE_ON_LINE_PUSH = 3; // 在线消息，推送
}
