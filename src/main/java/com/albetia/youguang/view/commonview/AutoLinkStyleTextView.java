/*
 * Turns every 《...》 part of the text already shown into a blue, non-underlined clickable span,
 * numbered from 0 in order, and routes taps through LinkMovementMethod to the callback with that
 * number. The spans are built from the current text when setOnClickCallBack is called, so the text
 * must be set first. Text set afterwards has no links.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text whose 《...》 parts are links; a tap on the n-th link (from 0) calls onLinkClick(n).
 */
public class AutoLinkStyleTextView extends AppCompatTextView {

    public interface OnClickCallBack {
        void onLinkClick(int index);
    }

    private OnClickCallBack callBack;

    public AutoLinkStyleTextView(Context context) {
        this(context, null);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
        CharSequence text = getText();
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        int index = 0;
        int start = plain.indexOf('《');
        // Each search resumes at the closing mark, so links never overlap, and an opening mark
        // with no later closing mark ends the scan. For example, "x《A》y《B》" gives link 0 on 《A》
        // and link 1 on 《B》.
        while (start >= 0) {
            int end = plain.indexOf('》', start);
            if (end < 0) {
                break;
            }
            final int linkIndex = index++;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The field is read at tap time, and a null callback makes the tap do nothing.
                    if (AutoLinkStyleTextView.this.callBack != null) {
                        AutoLinkStyleTextView.this.callBack.onLinkClick(linkIndex);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Fixed colour, and the underline that ClickableSpan draws by default is
                    // removed.
                    ds.setColor(0xFF1E88E5);
                    ds.setUnderlineText(false);
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching from end is enough, because end holds 》 and so cannot start the next link.
            start = plain.indexOf('《', end);
        }
        // setText replaces the displayed text with this span-carrying copy; the movement method is
        // what makes the spans receive taps.
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
