/*
 * Turns vertical touch drags, flings and timed programmatic scrolls into a stream of integer pixel
 * deltas for a ScrollListener. Touch moves are reported straight from onTouchEvent, while flings
 * and startScroll drive a Scroller that is stepped by a Handler loop re-posting itself until the
 * animation ends. The loop runs in two phases keyed by the message code: code 0 ends by calling
 * onScrollStop and starting code 1, and code 1 ends by calling onFlingEnd. The flinging flag pairs
 * onScrollStart with onFlingEnd so each fires once per scroll.
 */
package com.albetia.youguang.view.datePickDialog.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollController {
    private GestureDetector gestureDetector;
    private Scroller       scroller;
    private ScrollListener listener;
    /**
     * True from the first reported movement until endFling runs, so onScrollStart and onFlingEnd
     * each fire once per scroll however many moves or scroller runs happen in between.
     */
    private boolean flinging;
    /**
     * Scroller Y seen at the previous handler tick; every new scroller run starts at 0, so this is
     * reset to 0 before each one.
     */
    private int   lastScrollY;
    private float lastTouchY;
    private Context context;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            ScrollController.this.lastScrollY = 0;
            // Starts at Y 0 with min and max Y set to nearly the whole int range, so only the
            // Scroller's deceleration stops it. Negating the velocity makes an upward swipe
            // (negative velocityY) raise currY, which yields negative deltas, the same sign an
            // upward drag gives in onTouchEvent.
            ScrollController.this.scroller.fling(0, ScrollController.this.lastScrollY, 0, (int) -velocityY, 0, 0, -2147483647, 2147483647);
            ScrollController.this.postMessage(0);
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drag distances are handled in onTouchEvent from raw move events, so this only
            // consumes the callback.
            return true;
        }
    };
    private Handler scrollHandler = new Handler() {
        // One step of the animation loop: advance the scroller, report the change, then either
        // re-post the same code or finish that code's phase.
        public void handleMessage(Message message) {
            ScrollController.this.scroller.computeScrollOffset();
            int currY = ScrollController.this.scroller.getCurrY();
            // Reported delta is previous minus current, e.g. lastScrollY 0 and currY 30 gives -30.
            int delta = ScrollController.this.lastScrollY - currY;
            ScrollController.this.lastScrollY = currY;
            if (delta != 0) {
                ScrollController.this.listener.onScrolled(delta);
            }
            // Within one pixel of the end the scroller is forced finished, so the loop does not
            // keep posting for sub-pixel leftovers.
            if (Math.abs(currY - ScrollController.this.scroller.getFinalY()) < 1) {
                currY = ScrollController.this.scroller.getFinalY();
                ScrollController.this.scroller.forceFinished(true);
            }
            // Re-sent with no delay, so the loop advances once per message until the scroller
            // finishes.
            if (!ScrollController.this.scroller.isFinished()) {
                ScrollController.this.scrollHandler.sendEmptyMessage(message.what);
            } else if (message.what == 0) {
                ScrollController.this.handleScrollStop();
            } else {
                ScrollController.this.endFling();
            }
        }
    };

    public ScrollController(Context context, ScrollListener listener) {
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        // Long-press detection is off, so holding a finger still never ends up as a long-press
        // gesture.
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Drops queued messages of both codes, which halts the animation loop whichever phase it is
     * in.
     */
    private void cancelScheduled() {
        this.scrollHandler.removeMessages(0);
        this.scrollHandler.removeMessages(1);
    }

    /**
     * onScrollStop runs before postMessage(1). Because postMessage first cancels queued messages,
     * a startScroll called from inside onScrollStop loses its code 0 message, and its animation is
     * driven under code 1 instead, so when it finishes endFling runs rather than another
     * onScrollStop.
     */
    private void handleScrollStop() {
        this.listener.onScrollStop();
        postMessage(1);
    }

    private void beginScroll() {
        if (!this.flinging) {
            this.flinging = true;
            this.listener.onScrollStart();
        }
    }

    /**
     * Ends the current run and swaps in a new Scroller; lastScrollY is left as is, since the next
     * startScroll or fling resets it.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.scroller.forceFinished(true);
        this.scroller = new Scroller(this.context, interpolator);
    }

    /**
     * Only marks the scroller finished; if a loop message is still queued, it sees that and runs
     * the stop or end path for its code.
     */
    public void stop() {
        this.scroller.forceFinished(true);
    }

    /**
     * Animates from 0 to distance, so the listener receives deltas that sum to -distance, e.g.
     * startScroll(50, 0) delivers -50 in total over 400 ms.
     */
    public void startScroll(int distance, int duration) {
        this.scroller.forceFinished(true);
        this.lastScrollY = 0;
        Scroller localScroller = this.scroller;
        // a duration of 0 falls back to 400 ms
        localScroller.startScroll(0, 0, 0, distance, duration != 0 ? duration : 400);
        postMessage(0);
        beginScroll();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // On a move, the delta is taken from the last reported touch Y and sent
                // unchanged.
                int deltaY = (int) (event.getY() - this.lastTouchY);
                // lastTouchY moves only when a whole pixel was reported, so fractional moves add
                // up, e.g. two moves of 0.6 px give 0 and then 1.
                if (deltaY != 0) {
                    beginScroll();
                    this.listener.onScrolled(deltaY);
                    this.lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A down halts any running animation and pending messages so the
                // finger takes over.
                this.lastTouchY = event.getY();
                this.scroller.forceFinished(true);
                cancelScheduled();
                break;
            default:
                break;
        }
        // An up that the detector did not take as a fling ends the scroll directly.
        if (!this.gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            handleScrollStop();
        }
        // Always claims the event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Cancels first, so at most one loop message of either code is queued at a time.
     */
    private void postMessage(int what) {
        cancelScheduled();
        this.scrollHandler.sendEmptyMessage(what);
    }

    /**
     * Ignored unless a scroll is active, so onFlingEnd is never sent twice for one onScrollStart.
     */
    void endFling() {
        if (this.flinging) {
            this.listener.onFlingEnd();
            this.flinging = false;
        }
    }

    /**
     * Callbacks arrive as onScrollStart, any number of onScrolled, then onScrollStop and finally
     * onFlingEnd, the last two from the handler loop.
     */
    public interface ScrollListener {
        void onFlingEnd();

        void onScrolled(int distance);

        void onScrollStop();

        void onScrollStart();
    }
}
