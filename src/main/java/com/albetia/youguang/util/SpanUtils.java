/*
 * Builds spannable text that colors occurrences of a keyword, either every literal match or only
 * the first.
 */
package com.albetia.youguang.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {
    public static SpannableString highlightAll(int color, String text, String keyword) {
        SpannableString spanString = new SpannableString(text);
        // Pattern.quote makes the keyword match literally, so with keyword "." in "a.b" only the
        // dot is colored; each match gets its own span.
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(spanString);

        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spanString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    public static CharSequence highlightFirst(int color, String targetStr, String keyWord) {
        SpannableStringBuilder builder = new SpannableStringBuilder(targetStr);
        // Plain indexOf, so only the first occurrence is colored; text without the keyword comes
        // back unstyled.
        int index = targetStr.indexOf(keyWord);
        if (index != -1) {
            builder.setSpan(new ForegroundColorSpan(color),
                    index,
                    index + keyWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
