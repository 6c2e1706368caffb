/*
 * Checks the shape of a JID string without parsing it.
 */
package com.albetia.youguang.im.util;

import android.text.TextUtils;

/** JID checks. */
public class XmppStringUtil {
    /** local@domain[/resource] with a non-empty local part and domain. */
    public static boolean isJID(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        int at = jid.indexOf('@');
        // Rejects an '@' at the start or the end, so "@host" and "u@" fail.
        if (at <= 0 || at == jid.length() - 1) {
            return false;
        }
        int slash = jid.indexOf('/');
        // A slash must come at least two characters after the '@' so the domain is not empty:
        // "u@/r" fails and "u@h/r" passes; a slash before the '@' also fails.
        return slash < 0 || slash > at + 1;
    }
}
