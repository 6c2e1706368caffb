/*
 * CutomerlimitEditText with its background removed in the constructor; init clears the text.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The length-limited remarks box without a background of its own.
 */
public class NobglimitEditText extends CutomerlimitEditText {

    public NobglimitEditText(Context context) {
        this(context, null);
    }

    public NobglimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Done after super, so it overrides any background set by the parent class or the XML.
        setBackground(null);
    }

    /**
     * Starts the box empty, with its counter at zero.
     */
    public void init() {
        setText("");
    }
}
