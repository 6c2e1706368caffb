/*
 * Extracts the local part of a JID string.
 */
package com.albetia.youguang.im.util;

/** Parts of a JID. */
public class MessageUtil {
    /** The local part of user@domain/resource (the IM user id), or the whole string when it has none. */
    public static String getUserId(String jid) {
        if (jid == null) {
            return null;
        }
        // Cuts at the first '@': "u1@host/res" gives "u1".
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        // Without an '@', the resource is dropped: "host/res" gives "host".
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }
}
