// Stand-in for BadgeView (q.rorbin.badgeview), which no registry serves. Draws a round badge with
// its number (99+ above 99) in a corner of the bound view, through that view's overlay; a number
// of 0 or less hides it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View implements Badge {
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable drawable = new BadgeDrawable();
    private final float density;
    private View target;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        background.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextSize(11 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(drawable);
        }
        this.target = target;
        // The badge is drawn in the target's overlay, and the target stays where it is in its
        // parent. The BadgeView library's bindTarget instead moves the target into a container
        // view that also holds the badge.
        target.getOverlay().add(drawable);
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                drawable.setBounds(0, 0, right - left, bottom - top);
            }
        });
        drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        drawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        drawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? density : 1f;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        drawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        drawable.invalidateSelf();
        return this;
    }

    private class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            // Any number of 0 or less hides the badge here. In the BadgeView library, a negative
            // number shows a dot with no text, and only 0 hides it.
            if (number <= 0) {
                return;
            }
            String label = number > 99 ? "99+" : String.valueOf(number);
            Rect bounds = getBounds();
            float height = 16 * density;
            float width = Math.max(height, text.measureText(label) + 8 * density);
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            float left = horizontal == Gravity.LEFT ? bounds.left + offsetX
                    : horizontal == Gravity.CENTER_HORIZONTAL ? bounds.centerX() - width / 2
                    : bounds.right - offsetX - width;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float top = vertical == Gravity.BOTTOM ? bounds.bottom - offsetY - height
                    : vertical == Gravity.CENTER_VERTICAL ? bounds.centerY() - height / 2
                    : bounds.top + offsetY;
            RectF shape = new RectF(left, top, left + width, top + height);
            canvas.drawRoundRect(shape, height / 2, height / 2, background);
            float baseline = shape.centerY() - (text.descent() + text.ascent()) / 2;
            canvas.drawText(label, shape.centerX(), baseline, text);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
