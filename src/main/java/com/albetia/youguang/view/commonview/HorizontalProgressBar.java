/*
 * A view that paints a filled rectangle from its left edge, as wide as progress percent of its
 * width. The colour starts blue and can be changed by colour resource id.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar filled from the left to the page's loading progress (0-100).
 */
public class HorizontalProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public void setBgColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setProgress(int progress) {
        // Values outside 0-100 are clamped: 150 draws a full bar and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividing by 100f keeps the fraction: 250 px at 33 gives 8250 / 100f = 82.5 instead of
        // 82.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
