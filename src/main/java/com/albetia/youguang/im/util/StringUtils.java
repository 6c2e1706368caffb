/*
 * Unescapes a small fixed set of HTML entities in message text.
 */
package com.albetia.youguang.im.util;

/** Text of chat messages. */
public class StringUtils {
    /** Turns the escaped HTML characters of a message back into the characters (null gives ""). */
    public static String replaceSpecialChar(String text) {
        if (text == null) {
            return "";
        }
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
