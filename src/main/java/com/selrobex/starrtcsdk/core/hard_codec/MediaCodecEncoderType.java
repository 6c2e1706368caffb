/*
 * Holds MIME type strings for common video and audio codecs as public static fields, plus an
 * unknown-type marker. The fields are not final, so any code can reassign them.
 */
package com.selrobex.starrtcsdk.core.hard_codec;

public class MediaCodecEncoderType {

    public static String unknownType ="unKnow";
    public static String vp8Mime ="video/x-vnd.on2.vp8";
    public static String vp9Mime ="video/x-vnd.on2.vp9";
    public static String avcMime ="video/avc";
    public static String hevcMime ="video/hevc";
    public static String mp4vMime ="video/mp4v-es";
    public static String h263Mime ="video/3gpp";
    public static String audio3gppMime ="audio/3gpp";
    public static String amrWbMime ="audio/amr-wb";
    public static String mpegAudioMime ="audio/mpeg";
    public static String aacMime ="audio/mp4a-latm";
    public static String vorbisMime ="audio/vorbis";
    public static String alawMime ="audio/g711-alaw";
    public static String mlawMime ="audio/g711-mlaw";

}
