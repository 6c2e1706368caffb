package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One count of the weekly attendance statistics; a disabled item is dimmed.
 */
public class WeeklyStatisticsItem extends AppCompatTextView {

    public WeeklyStatisticsItem(Context context) {
        this(context, null);
    }

    public WeeklyStatisticsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
