/*
 * Forwards to AppCommonUtil.urlDecode, so both give the same result for every input.
 */
package com.albetia.youguang.util;

/**
 * URL decoding; the same job as AppCommonUtil.urlDecode.
 */
public class CodecUtil {

    public static String urlDecode(String text) {
        return AppCommonUtil.urlDecode(text);
    }
}
