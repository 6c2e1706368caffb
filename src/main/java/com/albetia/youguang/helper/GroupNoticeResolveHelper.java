/*
 * Parses the <a ...>text</a> tags inside group notice text into entities that carry the link text
 * and their id, type and jId attributes. The same text can then have its tags stripped and be
 * turned into a SpannableString with clickable, colored spans, or with a search keyword
 * highlighted. The caller is expected to run parseNoticeLinks on the raw text and linkifyText on
 * the stripped text, because spans are placed wherever each entity's name appears.
 */
package com.albetia.youguang.helper;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.albetia.youguang.adapter.GroupNoticeAdapter;
import com.albetia.youguang.model.GroupNoticeResolveEntity;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupNoticeResolveHelper {

    /**
     * Returns one entity per tag in order of appearance; text with no tags gives an empty list.
     */
    public static List<GroupNoticeResolveEntity> parseNoticeLinks(String msg) {
        Logger.log("GroupNoticeResolveHelper", "GroupNoticeResolveHelper msg=" + msg);
        List<GroupNoticeResolveEntity> links = new ArrayList<>();
        // The non-greedy groups stop at the first ">" and the first "</a>", and "." does not match
        // line breaks, so a tag split across lines is not found.
        Pattern p = Pattern.compile("<a.*?>(.*?)</a>");
        Matcher m = p.matcher(msg);
        GroupNoticeResolveEntity entity;
        while (m.find()) {
            entity = new GroupNoticeResolveEntity();
            // Group 0 is the whole tag and group 1 its text; for example "<a id=5>Doc</a>" gives
            // label "<a id=5>Doc</a>" and name "Doc".
            entity.setLabel(m.group(0));
            entity.setName(m.group(1));
            fillEntityFields(entity);
            Logger.log("GroupNoticeResolveHelper", "protocolEntity=" + entity);
            links.add(entity);
        }
        return links;
    }

    /**
     * <li><b>Title:</b>去掉文本标签</li>
     */
    public static String stripLinkTags(String msg) {
        Logger.log("GroupNoticeResolveHelper", "GroupNoticeResolveHelper msg=" + msg);
        Pattern p = Pattern.compile("<a.*?>(.*?)</a>");
        Matcher m = p.matcher(msg);
        while (m.find()) {
            // The matcher keeps scanning the original string, and replace swaps every copy of the
            // same tag at once; for example "<a id=5>Doc</a> here" becomes "Doc here".
            msg = msg.replace(m.group(0), m.group(1));
        }
        return msg;
    }

    /**
     * Returns everything between "<a" and the first ">", including the leading space, or "" when
     * there is no tag.
     */
    private static String extractLinkAttrs(String msg) {
        String attrs = "";
        Pattern p = Pattern.compile("<a(.*?)>");
        Matcher m = p.matcher(msg);
        if (m.find()) {
            attrs = m.group(1);
        }

        return attrs;
    }

    /**
     * <li><b>Title:</b>颜色高亮</li>
     */
    public static SpannableString highlightKeyword(String string, String keyword) {
        SpannableString s = new SpannableString(string);
        if (TextUtils.isEmpty(keyword)) {
            return s;
        }

        //将关键字中常用的符号进行转移
        keyword = Pattern.quote(keyword);

        // After quoting, the keyword matches literally, so characters such as "." or "+" in a
        // search term are not treated as regex syntax.
        Pattern p = Pattern.compile(keyword);
        Matcher m = p.matcher(s);
        // Matches do not overlap; for example "aa" in "aaa" is highlighted only once, at indices 0
        // to 2.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // 设置高亮度
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff0000")), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * An empty label leaves id, type and jId unset on the entity.
     */
    private static void fillEntityFields(GroupNoticeResolveEntity entity) {
        if (TextUtils.isEmpty(entity.getLabel())) {
            return;
        }
        String attrs = extractLinkAttrs(entity.getLabel());
        String id = extractParam(attrs, "id");
        String type = extractParam(attrs, "type");
        String jId = extractParam(attrs, "jId");
        entity.setId(id);
        entity.setType(type);
        entity.setjId(jId);
    }

    /**
     * Splits the attributes on commas and takes the text after the first "=" of the first piece
     * that contains "param="; for example " id=5,type=2,jId=9" gives "5" for id and "9" for jId. A
     * missing param gives "". The check is case-sensitive, so "id=" does not match "jId=".
     */
    private static String extractParam(String attrs, String param) {
        String result = "";
        String[] params = attrs.split(",");
        for (String p : params) {
            if (p.contains(param + "=")) {
                result = p.substring(p.indexOf("=") + 1);
                break;
            }
        }
        return result;
    }

    /**
     * <li><b>Title:</b>给部分字符串加 点击事件</li>
     */
    public static SpannableString linkifyText(String string, List<GroupNoticeResolveEntity> links,
            final GroupNoticeAdapter.ResolveListener listener, final int position) {

        SpannableString s = new SpannableString(string);

        for (final GroupNoticeResolveEntity entity : links) {

            // The link name is matched as literal text, so every occurrence of it gets a span, not
            // just the one that came from the tag.
            Pattern p = Pattern.compile(Pattern.quote(entity.getName()));
            // Spans from several entities can overlap if one name contains another.
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The click hands the adapter row position and the matched entity to
                            // the listener.
                            listener.onResolve(view, position, entity);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The color is parsed each time the span is drawn, so getColor must return
                        // a string that Color.parseColor accepts, such as "#ff0000".
                        ds.setColor(Color.parseColor(entity.getColor()));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        }
        return s;
    }
}
