/*
 * Holds the enums the SDK passes around by ordinal, plus display-name arrays that are indexed by
 * those same ordinals. Each name array must therefore keep the length and order of its enum.
 * Renaming or reordering a constant changes both the text shown for a setting and the value handed
 * on to native code.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Enums and names shared with the native side. Ordinals are persisted in the "com.selrobex.sdk"
 * preferences and passed to native code, so the declaration order of every enum is fixed.
 */
@KeepMe
public class XHConstants {

    /**
     * XHSuperRoomManager starts with STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, ordinal 2, until
     * setRtcMediaType changes it.
     */
    public enum XHRtcMediaTypeEnum {
        STAR_RTC_MEDIA_TYPE_AUDIO_ONLY,
        STAR_RTC_MEDIA_TYPE_VIDEO_ONLY,
        STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO
    }

    /** Big stream size (BW x BH) and small stream size (SW x SH); the ordinal goes to native crop. */
    public enum XHCropTypeEnum {
        STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH,
        STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH,
        STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH,
        STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH,
        STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH,
        STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH,
        STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH,
        STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH,
        /**
         * Last constant, ordinal 24, which pairs with the final "no crop" name.
         */
        STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE
    }

    /**
     * Indexed by XHCropTypeEnum ordinal, with 25 names for 25 constants: index 9,
     * STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH, reads "360x640 + 180x320". A new constant needs
     * its name inserted at the same position, or every later name shifts.
     */
    public static final String[] XHCropTypeEnumName = {
            "176x320", "176x320 + 88x160",
            "240x320", "240x320 + 120x160",
            "480x480", "480x480 + 120x120", "480x480 + 240x240",
            "360x640", "360x640 + 90x160", "360x640 + 180x320",
            "480x640", "480x640 + 120x160", "480x640 + 240x320",
            "640x640", "640x640 + 160x160", "640x640 + 320x320",
            "720x1280", "720x1280 + 90x160", "720x1280 + 180x320", "720x1280 + 360x640",
            "1080x1920", "1080x1920 + 135x240", "1080x1920 + 270x480", "1080x1920 + 540x960",
            "no crop"
    };

    public enum XHCodecTypeEnum {
        /**
         * The only constant, so its ordinal is always 0.
         */
        STAR_VIDEO_ENC_CONFIG_NOT_USE
    }

    public enum XHVideoCodecConfigEnum {
        STREAM_VIDEO_CODEC_H264,
        STREAM_VIDEO_CODEC_H265
    }

    /**
     * Index is the XHVideoCodecConfigEnum ordinal: 0 gives "H264", 1 gives "H265".
     */
    public static final String[] XHVideoCodecConfigEnumName = {"H264", "H265"};
    /**
     * An ordinal, not a constant: 0 is STREAM_VIDEO_CODEC_H264.
     */
    public static final int default_VideoCodecType = 0;

    public enum XHAudioCodecConfigEnum {
        STREAM_AUDIO_CODEC_AAC,
        STREAM_AUDIO_CODEC_OPUS
    }

    public static final String[] XHAudioCodecConfigEnumName = {"AAC", "OPUS"};
    /**
     * Ordinal 0 is STREAM_AUDIO_CODEC_AAC.
     */
    public static final int default_AudioCodecType = 0;

    public enum XHAudioSourceEnum {
        MIC,
        CAMCORDER,
        VOICE_COMMUNICATION
    }

    /**
     * Names are spelled like the constants and kept in the same order, so the ordinal picks the
     * matching name.
     */
    public static final String[] XHAudioSourceEnumName = {"MIC", "CAMCORDER", "VOICE_COMMUNICATION"};

    public enum XHAudioStreamTypeEnum {
        STREAM_MUSIC,
        STREAM_VOICE_CALL
    }

    public static final String[] XHAudioStreamTypeEnumName = {"STREAM_MUSIC", "STREAM_VOICE_CALL"};

    public enum XHAudioAECQulityEnum {
        AUDIO_AEC_HIGH_QULITY,
        AUDIO_AEC_LOW_QULITY
    }

    /**
     * XHSuperRoomManager.createSuperRoom maps XHSuperRoomTypeGlobalPublic to XHChatroomTypePublic
     * (ordinal 0) and both login types to XHChatroomTypeLogin (ordinal 1).
     */
    public enum XHChatroomType {
        XHChatroomTypePublic,
        XHChatroomTypeLogin
    }

    public enum XHLiveType {
        XHLiveTypeGlobalPublic,
        XHLiveTypeLoginPublic,
        XHLiveTypeLoginSpecify
    }

    public enum XHMeetingType {
        XHMeetingTypeGlobalPublic,
        XHMeetingTypeLoginPublic,
        XHMeetingTypeLoginSpecify
    }

    /**
     * Only XHSuperRoomTypeGlobalPublic yields a public chatroom; XHSuperRoomTypeLoginPublic and
     * XHSuperRoomTypeLoginSpecify both yield a login chatroom.
     */
    public enum XHSuperRoomType {
        XHSuperRoomTypeGlobalPublic,
        XHSuperRoomTypeLoginPublic,
        XHSuperRoomTypeLoginSpecify
    }

    public enum XHLiveJoinResult {
        XHLiveJoinResult_accept,
        XHLiveJoinResult_refuse
    }

    public enum XHSDKConnectionState {
        SDKConnectionStateReconnect,
        SDKConnectionStateDisconnect,
        SDKConnectionDeath
    }

    /** Sent to the message server by name (toString). */
    public enum PushModeType {
        /**
         * Renaming a constant changes the text sent, because the name itself is what goes out.
         */
        PUSH_MODE_ALL,
        PUSH_MODE_NONE
    }
}
