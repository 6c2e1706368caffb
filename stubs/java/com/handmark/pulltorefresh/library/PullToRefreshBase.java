// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry
// serves as a compiled library. A vertical layout around one scrolling view made by the
// subclass: dragging down at its top (or up at its end, in Mode.BOTH) moves it with the finger,
// and letting go far enough starts a refresh and calls the OnRefreshListener2; onRefreshComplete
// ends it. f() and h() are the short names some callers use for isRefreshing and
// onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        PULL_FROM_START,
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;
    private static final int REFRESH_DISTANCE_DP = 64;

    private final T refreshableView;
    private final int touchSlop;
    private final float refreshDistance;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float startY;
    private int pulling; // 0: none, 1: down from the start, -1: up from the end

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /** Calls createRefreshableView, before the subclass's own fields are set. */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean f() {
        return isRefreshing();
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void h() {
        onRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(event.getY() - startY);
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    startPullIfReady(dy);
                }
                if (pulling != 0) {
                    refreshableView.setTranslationY(pulling > 0 ? Math.max(0, dy) / FRICTION : Math.min(0, dy) / FRICTION);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = Math.abs(refreshableView.getTranslationY());
                int direction = pulling;
                pulling = 0;
                refreshableView.setTranslationY(0);
                if (direction != 0 && pulled >= refreshDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    if (onRefreshListener != null) {
                        if (direction > 0) {
                            onRefreshListener.onPullDownToRefresh(this);
                        } else {
                            onRefreshListener.onPullUpToRefresh(this);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startPullIfReady(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
            pulling = -1;
        }
    }
}
