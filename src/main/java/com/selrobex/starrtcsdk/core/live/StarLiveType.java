package com.selrobex.starrtcsdk.core.live;

/**
 * 直播类型枚举
 */
public enum StarLiveType {
    liveRoom,
    meetingRoom,
    superRoom,
    // channel kinds the source server creates (StarSocket.startLiveSrcScheduleWithType)
    LOGIN,
    PUBLIC,
    GROUP,
    BROADCAST
}
