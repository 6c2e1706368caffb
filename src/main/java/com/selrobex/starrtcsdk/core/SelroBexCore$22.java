/*
 * Builds lookup tables that turn constants of five XHConstants enums into small case numbers for
 * switch statements over those enums: a switch reads the number stored at the constant's ordinal()
 * and branches on it. Each table is an int array as long as its enum's values(). Each is filled
 * once, in the static initializer, the first time the class is used, and is only read after that.
 * Numbers run from 1 in the order listed. A slot left at 0 has no case of its own, so a switch
 * reaching it takes its default branch.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.api.XHConstants;

/* synthetic */ class SelroBexCore$22 {
    /**
     * Sizing by values().length means every ordinal of XHAudioStreamTypeEnum is a valid index.
     * Only two slots get a number (1 and 2). Every other constant keeps the array default of 0 and
     * so maps to no case.
     */
    static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioStreamTypeEnum = new int[XHConstants.XHAudioStreamTypeEnum.values().length];
    /**
     * These four tables are final but allocated inside the static block, so each must be assigned
     * exactly once there before any of its entries is written.
     */
    static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioSourceEnum;
    static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHRtcMediaTypeEnum;
    static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum;
    static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHVideoCodecConfigEnum;

    static {
        // Each entry sits in its own try so that a constant that no longer exists in the enum at
        // run time raises NoSuchFieldError only for that entry. That slot then stays 0 and the
        // rest of the table and the class still load, instead of class initialization failing as a
        // whole.
        try {
            // Worked example: if STREAM_MUSIC has ordinal k, slot k becomes 1, and a switch on
            // STREAM_MUSIC looks up slot k, reads 1 and runs the first case. The number is the
            // case position, not the ordinal.
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioStreamTypeEnum[XHConstants.XHAudioStreamTypeEnum.STREAM_MUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioStreamTypeEnum[XHConstants.XHAudioStreamTypeEnum.STREAM_VOICE_CALL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The array is created immediately before its entries are stored. Moving the allocation
        // after the try blocks would make each store hit a null array.
        $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioSourceEnum = new int[XHConstants.XHAudioSourceEnum.values().length];
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioSourceEnum[XHConstants.XHAudioSourceEnum.MIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioSourceEnum[XHConstants.XHAudioSourceEnum.CAMCORDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioSourceEnum[XHConstants.XHAudioSourceEnum.VOICE_COMMUNICATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Three media type constants map to 1, 2 and 3 in the order listed. Any further constant
        // in XHRtcMediaTypeEnum stays 0.
        $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHRtcMediaTypeEnum = new int[XHConstants.XHRtcMediaTypeEnum.values().length];
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHRtcMediaTypeEnum[XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHRtcMediaTypeEnum[XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHRtcMediaTypeEnum[XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The crop type table gives 25 constants the numbers 1 to 25 in listing order. This is
        // independent of their ordinals, so reordering the enum changes only which slot holds each
        // number, not the number a given constant maps to.
        $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum = new int[XHConstants.XHCropTypeEnum.values().length];
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            // Last crop entry, number 25. A crop constant added to the enum but not listed here
            // keeps 0 and falls to a switch's default.
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum[XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        // The codec table has two numbered entries, 1 and 2. Other codec constants map to 0.
        $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHVideoCodecConfigEnum = new int[XHConstants.XHVideoCodecConfigEnum.values().length];
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHVideoCodecConfigEnum[XHConstants.XHVideoCodecConfigEnum.STREAM_VIDEO_CODEC_H264.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHVideoCodecConfigEnum[XHConstants.XHVideoCodecConfigEnum.STREAM_VIDEO_CODEC_H265.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
