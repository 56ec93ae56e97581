/*
 * Makes a vertical layout whose first child scrolls off the top while a nested-scrolling child
 * scrolls, and whose last child stays in place once the first is hidden. While the top child can
 * still hide or show, this layout takes nested pre-scroll drags from the child. It takes over
 * flings completely and replays them frame by frame from an OverScroller in computeScroll.
 * scrollTo keeps the offset between 0 and the top child's height. An optional
 * ScrollBoundaryCallback reports whether inner content can scroll and receives the fling distance
 * this layout cannot absorb.
 */
package com.wellavio.android.common.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class FlingStickyLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * True when the last fling had negative velocity, which moves toward offset 0, where the top
     * child shows again.
     */
    private boolean isFlingUp = false;
    private OverScroller scroller = new OverScroller(getContext());
    private View topView;
    private View bottomView;
    private int topHeight;
    /**
     * Scroller position at the previous frame; computeScroll moves by the difference from it, not
     * to an absolute position.
     */
    private int lastScrollY;

    private ScrollBoundaryCallback scrollBoundaryCallback;
    private ScrollListener scrollListener;

    /**
     * Set when a fling starts and cleared on the next touch down, so a new touch halts a running
     * fling in computeScroll.
     */
    private boolean isFlinging;

    public void setCanScrollCallback(ScrollBoundaryCallback callback) {
        scrollBoundaryCallback = callback;
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public FlingStickyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlingStickyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least one child is required; with a single child, the top and bottom views are the
        // same view.
        topView = getChildAt(0);
        bottomView = getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        topHeight = topView.getMeasuredHeight();
        if (bottomView != null) {
            LinearLayout.LayoutParams params = (LayoutParams) bottomView.getLayoutParams();
            int width = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width);
            // The bottom child is made taller by the top child's height so it still fills the
            // layout at offset topHeight, e.g. a top of 200 and a bottom of 800 give a bottom of
            // 1000.
            int bottomviewHeight = bottomView.getMeasuredHeight() + topHeight;
            int height = MeasureSpec.makeMeasureSpec(bottomviewHeight, MeasureSpec.EXACTLY);
            bottomView.measure(width, height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFlinging) {
            isFlinging = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Upward drags are taken until the top child is gone; downward drags are taken only once
        // the inner content reports canScroll(-1) false.
        boolean hiding = dy > 0 && getScrollY() < topHeight;
        boolean showing = dy < 0 && getScrollY() > 0 && (scrollBoundaryCallback == null || !scrollBoundaryCallback.canScroll(-1));
        if (hiding || showing) {
            scrollBy(0, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(getScrollY());
            }
            // The whole dy is reported as consumed even when scrollTo clamps: with topHeight 200,
            // offset 150 and dy 80, only 50 pixels move and the child gets nothing.
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        startFling((int) velocityY);
        isFlingUp = velocityY < 0;
        isFlinging = true;
        // Returning true keeps the child from flinging, so all fling motion comes from
        // computeScroll.
        return true;
    }

    public void startFling(int velocityY) {
        lastScrollY = getScrollY();
        // The bounds are unlimited, so the scroller runs past the edges; scrollTo clamps the
        // offset, and the leftover goes to onOverScroll.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > topHeight) {
            y = topHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Blocked when already at the edge the fling heads towards and the inner content cannot scroll either
        boolean isBlock = getScrollY() == 0 && (scrollBoundaryCallback == null || !scrollBoundaryCallback.canScroll(-1)) && !isFlingUp || getScrollY() == topHeight && (scrollBoundaryCallback == null || !scrollBoundaryCallback.canScroll(1)) && isFlingUp;
        if (scroller.computeScrollOffset() && !isBlock && isFlinging) {
            if (isFlingUp) {
                if (getScrollY() > 0 && (scrollBoundaryCallback == null || !scrollBoundaryCallback.canScroll(-1))) {
                    scrollBy(0, scroller.getCurrY() - lastScrollY);
                    if (scrollListener != null) {
                        scrollListener.onScrolled(getScrollY());
                    }
                } else if (scrollBoundaryCallback != null) {
                    // Once this layout cannot move further, each frame's delta goes to the
                    // callback so it can carry the fling into the inner content.
                    scrollBoundaryCallback.onOverScroll(scroller.getCurrY() - lastScrollY);
                }
            } else {
                if (getScrollY() < topHeight) {
                    scrollBy(0, scroller.getCurrY() - lastScrollY);
                    if (scrollListener != null) {
                        scrollListener.onScrolled(getScrollY());
                    }
                } else if (scrollBoundaryCallback != null) {
                    scrollBoundaryCallback.onOverScroll(scroller.getCurrY() - lastScrollY);
                }
            }
            invalidate();
            lastScrollY = scroller.getCurrY();
        }
    }

    public interface ScrollBoundaryCallback {
        /**
         * Direction -1 asks about scrolling toward the content's top, and 1 toward its bottom.
         */
        boolean canScroll(int direction);

        void onOverScroll(int deltaScroll);
    }

    public interface ScrollListener {
        void onScrolled(int scrollY);
    }
}
