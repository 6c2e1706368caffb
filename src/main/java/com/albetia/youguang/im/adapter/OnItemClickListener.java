/*
 * Turns single taps on a RecyclerView's rows into onItemClick calls carrying the adapter, the
 * tapped child view and its adapter position. The gesture detector is built on the first
 * intercepted event because it needs the RecyclerView's context, and every event after that is fed
 * to it.
 */
package com.albetia.youguang.im.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Taps on a RecyclerView's rows, handed on with the list's adapter and the row's position. */
public abstract class OnItemClickListener<T extends RecyclerView.Adapter> implements RecyclerView.OnItemTouchListener {
    private GestureDetector mGestureDetector;

    public abstract void onItemClick(T adapter, View view, int position);

    @Override
    @SuppressWarnings("unchecked")
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (mGestureDetector == null) {
            // The detector holds the first RecyclerView it sees, so one listener instance serves
            // one list.
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = rv.findChildViewUnder(event.getX(), event.getY());
                    if (child != null) {
                        int position = rv.getChildAdapterPosition(child);
                        // A child being removed or not yet laid out has NO_POSITION; such taps are
                        // dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClick((T) rv.getAdapter(), child, position);
                        }
                    }
                    return true;
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        // Always false: events are only watched, never taken, so scrolling and the rows' own
        // clicks still work.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
