/*
 * Detects a downward pull that starts and ends with the list scrolled to its top, and reports it
 * once as a header refresh. A ProgressBar, added as the first header and not selectable, shows
 * during the request. The host sets a RefreshingListener and loads older rows when it is called.
 * It must then call headerRefreshingCompleted, which clears the busy flag and hides the spinner;
 * until then further pulls are ignored. setNeedRefresh(false) turns pulling off.
 */
package com.albetia.youguang.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;

/** A list that asks for older rows when it is pulled down at its top; a spinner shows at the top while they load. */
public class PullDownListView extends ListView {

    public interface RefreshingListener {
        void onHeaderRefreshing();
    }

    private RefreshingListener mRefreshListener;
    private final ProgressBar mHeader;
    private boolean mNeedRefresh = true;
    private boolean mRefreshing;
    /**
     * Y of the finger at ACTION_DOWN, or -1 when the gesture did not start at the top.
     */
    private float mDownY = -1;
    private final int mPullDistance;

    public PullDownListView(Context context) {
        this(context, null);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        addHeaderView(mHeader, null, false);
        // Four touch slops: with a slop of 8 px, a pull must travel more than 32 px.
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setRefreshListener(RefreshingListener listener) {
        mRefreshListener = listener;
    }

    /** false when there is nothing older to load: pulling then does nothing. */
    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    public void headerRefreshingCompleted() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private boolean atTop() {
        // An empty list counts as being at its top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance between down and up matters, not the moves in between; with a
                // slop of 8, down at y=20 and up at y=60 gives 40 > 32, so a refresh starts if the
                // list is still at its top, pulling is on, none is running and a listener exists.
                if (mDownY >= 0 && ev.getY() - mDownY > mPullDistance && atTop() && mNeedRefresh && !mRefreshing
                        && mRefreshListener != null) {
                    mRefreshing = true;
                    mHeader.setVisibility(VISIBLE);
                    mRefreshListener.onHeaderRefreshing();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        // Every event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }
}
