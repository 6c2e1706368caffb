/*
 * Rewrites a page url so its token parameter carries BaseApplication's current login token, either
 * by replacing an existing value or by appending one before any fragment.
 */
package com.albetia.youguang.util;

import android.text.TextUtils;

import com.albetia.youguang.BaseApplication;

/**
 * Puts the current login token into a page url (its token parameter).
 */
public class MimeTypeUtils {

    public static String refreshTokenInUrl(String url) {
        if (url == null) {
            return null;
        }
        String token = BaseApplication.getLogin() == null ? "" : BaseApplication.getLogin().getToken();
        if (token == null) {
            token = "";
        }
        int start = url.indexOf("token=");
        // "token=" counts only at the start or after ? or &. If the first match is "mytoken=", a
        // new parameter is appended instead. For example, "p?a=1&token=old&b=2" with token T
        // becomes "p?a=1&token=T&b=2".
        if (start >= 0 && (start == 0 || url.charAt(start - 1) == '?' || url.charAt(start - 1) == '&')) {
            int end = url.indexOf('&', start);
            return url.substring(0, start) + "token=" + token + (end < 0 ? "" : url.substring(end));
        }
        // With no login the url is returned unchanged. An existing parameter was already emptied
        // above.
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        int hash = url.indexOf('#');
        String base = hash >= 0 ? url.substring(0, hash) : url;
        String fragment = hash >= 0 ? url.substring(hash) : "";
        // For example, "p#sec" becomes "p?token=T#sec", and "p?a=1" becomes "p?a=1&token=T".
        return base + (base.contains("?") ? "&" : "?") + "token=" + token + fragment;
    }
}
