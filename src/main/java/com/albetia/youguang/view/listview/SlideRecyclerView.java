/*
 * A RecyclerView whose rows can be dragged left to reveal a menu, where each row is a ViewGroup
 * whose second child is the menu and sets the maximum scroll. onInterceptTouchEvent records the
 * down point, finds the row under it, snaps a previously touched row closed and, on MOVE, claims
 * the gesture once it is clearly horizontal. onTouchEvent then drags the row content and on UP
 * starts a Scroller snap to fully open or closed, which computeScroll plays frame by frame.
 * Gestures that are not swipes go to RecyclerView as usual and close any open row. A
 * LinearLayoutManager is required because both position lookups cast to it.
 */
package com.albetia.youguang.view.listview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持item左右滑动显示隐藏菜单的RecyclerView，
 * 同时区分滑动与点击事件。
 * 
 */
public class SlideRecyclerView extends RecyclerView {

	private static final int INVALID_POSITION = -1;

	// 最大滚动值  如果item中没有两个子view则为-1
	private int maxScroll;
	
	/**
	 * X of the previous MOVE, used to get the incremental drag distance.
	 */
	private float lastX;

	private VelocityTracker velocityTracker;

	private Scroller scroller;
	
	/**
	 * Down coordinates, used to compare total horizontal and vertical travel against touchSlop.
	 */
	private float startX;

	private float startY;

	// 上次触摸的item view
	private ViewGroup swipeView;
	
	// 左右滑动合法距离
	private int touchSlop;

	// 位置
	private int swipePosition;

	/**
	 * Set only when onInterceptTouchEvent claims the gesture; onTouchEvent drags a row only while
	 * it is true.
	 */
	private boolean isSwiping;

	/**
	 * Reused for every hit test to avoid allocating a Rect per touch.
	 */
	private Rect mTouchFrame;

	public SlideRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 滑动有效距离
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		
		scroller = new Scroller(context);
	}

	/**
	 * Lazily obtains one tracker that both intercept and touch handling feed, so velocity covers
	 * the whole gesture.
	 */
	private void addVelocityTrackerEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * After recycle the tracker must not be used again, so the field is nulled and the next event
	 * obtains a new one.
	 */
	private void resetVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Runs during drawing: while the snap is in progress each frame moves the row to the
	 * scroller's position and requests another frame.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			swipeView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	// 获取坐标点所在item的位置
	public int pointToPosition(int x, int y) {
		// 首个View的位置索引。
		int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
		// Child index i maps to adapter position firstPosition + i; for example, with position 10
		// first visible, a hit on child 2 returns 12.
		Rect frame = mTouchFrame;
		if (frame == null) {
			mTouchFrame = new Rect();
			frame = mTouchFrame;
		}

		int count = getChildCount();
		// Scans from the last child so the topmost drawn child wins where frames overlap;
		// invisible children are skipped.
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return firstPosition + i;
				}
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * 判断这次连续的动作是不是属于一次Scroll，
	 * 也就是我们常说的在滑动，而不是点击！
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		addVelocityTrackerEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the new gesture takes over at once.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			startX = x;
			startY = y;
			isSwiping = false;

			swipePosition = pointToPosition(x, y);
			if (swipePosition != INVALID_POSITION) {
				// Converts the adapter position back into a child index to get the row's view.
				ViewGroup curSwipeView = (ViewGroup) getChildAt(swipePosition - ((LinearLayoutManager) getLayoutManager())
						.findFirstVisibleItemPosition());
				if (swipeView == null) {
					swipeView = curSwipeView;
				} else if (curSwipeView != swipeView) {
					// Touching a different row closes the previously open one instantly, so at
					// most one row is scrolled at a time.
					if (swipeView.getScrollX() != 0) {
						swipeView.scrollTo(0, 0);
					}
					swipeView = curSwipeView;
				}

				// A maxScroll of -1 disables dragging for this row in onTouchEvent.
				if(swipeView.getChildCount() == 2){//如果有两个view 则获取最大可滚动距离即第二个子view的宽度
					maxScroll = swipeView.getChildAt(1).getWidth();
				}else{
					maxScroll = -1;
				}
			}
			
			break;

		case MotionEvent.ACTION_MOVE:

			// Units of 1000 give velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float xVelocity = velocityTracker.getXVelocity();
			float yVelocity = velocityTracker.getYVelocity();

			// Example: an x velocity of 800 against a y velocity of 300 is a fast horizontal flick
			// and is claimed at once, before the slop test.
			if (Math.abs(xVelocity) > 600
					&& Math.abs(xVelocity) > Math.abs(yVelocity)) {
				isSwiping = true;
				return true;
			}

			// Example: with touchSlop 16, moving 20 px right and 5 px down is claimed as a swipe,
			// while 20 right and 30 down is left for vertical scrolling.
			if (Math.abs(x - startX) >= touchSlop
					&& Math.abs(x - startX) > Math.abs(y - startY)) {
				isSwiping = true;
				return true;
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resetVelocityTracker();
			break;
		}
		// Otherwise RecyclerView decides, so on DOWN the children still receive taps.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// For a non-swipe gesture any open row is closed and RecyclerView handles scrolling and
		// clicks.
		if (!isSwiping || swipePosition == INVALID_POSITION) {
			if(swipeView != null)closeSwipeView();
			resetVelocityTracker();
			return super.onTouchEvent(event);
		}

		float curX = event.getX();

		addVelocityTrackerEvent(event);

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			if(maxScroll == -1)break;
			// The delta is positive when the finger moves left, and that raises scrollX to reveal
			// the menu.
			float move_dx = lastX - curX;
			// A move that would leave the range (0, maxScroll] is dropped, not clamped; with
			// maxScroll 200 and scrollX 190, a delta of 20 gives 210 and is ignored.
			if (swipeView.getScrollX() + move_dx <= maxScroll
					&& swipeView.getScrollX() + move_dx > 0) {
				swipeView.scrollBy((int) move_dx, 0);
			}
			lastX = curX;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (maxScroll != -1) {//-1时无法滑动
				int currentScrollx = swipeView.getScrollX();
				velocityTracker.computeCurrentVelocity(1000);
				float xVelocity = velocityTracker.getXVelocity();

				// A fast fling left opens the menu fully and a fast fling right closes it; the
				// duration in ms equals the distance in pixels.
				if (xVelocity < -600) {// to left
					scroller.startScroll(currentScrollx, 0, maxScroll
							- currentScrollx, 0,
							Math.abs(maxScroll - currentScrollx));
				} else if (xVelocity >= 600) {// to right
					scroller.startScroll(currentScrollx, 0, -(currentScrollx), 0,
							Math.abs(currentScrollx));
				}

				else if (currentScrollx >= maxScroll / 2) {// to left
					scroller.startScroll(currentScrollx, 0, maxScroll
							- currentScrollx, 0,
							Math.abs(maxScroll - currentScrollx));
				} else {// to right
					scroller.startScroll(currentScrollx, 0, -(currentScrollx), 0,
							Math.abs(currentScrollx));
				}

				invalidate();
			}

			// Resets the gesture state so the next DOWN starts fresh; swipeView is kept so the
			// open row can be closed later.
			maxScroll = -1;
			isSwiping = false;
			swipePosition = INVALID_POSITION;
			resetVelocityTracker();
			break;
		}
		
		// Every event of a claimed swipe is consumed here, so RecyclerView does not also scroll
		// the list.
		return true;
	}

	/**
	 * 将滑动item置零
	 */
	public void closeSwipeView() {
		// Closes instantly without animation; an already closed row is left alone.
		if (null != swipeView && swipeView.getScrollX() != 0) {
			swipeView.scrollTo(0, 0);
		}
	}
}
