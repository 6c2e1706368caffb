// Stand-in for AutoLayout (com.zhy.autolayout), which no registry serves: the app uses
// AutoLinearLayout only as a LinearLayout, so it is a plain one (no screen-size scaling).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
