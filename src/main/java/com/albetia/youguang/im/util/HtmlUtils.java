/*
 * Wraps text in a SpannableString and adds URLSpans for web addresses through Linkify when asked.
 */
package com.albetia.youguang.im.util;

import android.text.SpannableString;
import android.text.util.Linkify;

/** Links in chat text. */
public class HtmlUtils {
    /** The text with its web addresses made links (URLSpan) when withLinks. */
    public static CharSequence transform200SpanString(CharSequence text, boolean withLinks) {
        // Null becomes an empty spannable, so the result is always non-null.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (withLinks) {
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        return spannable;
    }
}
