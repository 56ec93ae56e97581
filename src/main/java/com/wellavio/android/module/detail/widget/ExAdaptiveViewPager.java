/*
 * Adds touch handling to the adaptive pager for when it is nested in a scrolling list. Unless the
 * grandparent is a RelativeLayout, it intercepts down and move events, asks its parent not to
 * intercept, and watches for vertical drags itself. A vertical drag past the paging touch slop,
 * released with a fast upward fling, makes a RecyclerView three levels up smooth-scroll by the
 * pager's measured height. Every event is still handed to ViewPager's own handling, so horizontal
 * paging keeps working.
 */
package com.wellavio.android.module.detail.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ExAdaptiveViewPager extends AdaptiveViewPager {
    /**
     * Only queried on ACTION_DOWN: if it has not finished, the new touch starts in the dragging
     * state.
     */
    private Scroller scroller;

    private float downX;

    private float downY;

    /**
     * NONE and DRAGGING are the two values dragState takes. It is reset to NONE on every up or
     * cancel.
     */
    private final int NONE = 0;

    private final int DRAGGING = 1;


    private int dragState = NONE;

    private VelocityTracker velocityTracker;

    /**
     * Scaled paging slop in pixels. The vertical travel must exceed it before a drag counts.
     */
    private int touchSlop;

    public ExAdaptiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        touchSlop = configuration.getScaledPagingTouchSlop();
    }


    // Unless the grandparent is a RelativeLayout, keep the parent from intercepting down and move events
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True when there is no parent, or when the grandparent is anything other than a
        // RelativeLayout.
        boolean parentRootIsListView = getParent() == null || !(getParent().getParent() instanceof RelativeLayout);

        boolean result;

        int action = ev.getAction();

        // Called before the override so ViewPager's own gesture tracking sees every event, even
        // when the returned value is replaced.
        result = super.onInterceptTouchEvent(ev);

        if (parentRootIsListView) {
            if (getParent() != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {

                getParent().requestDisallowInterceptTouchEvent(true);

                // Intercepting down and move routes the gesture to this view's onTouchEvent
                // instead of its children.
                return true;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean parentRootIsListView = getParent() == null || !(getParent().getParent() instanceof RelativeLayout);
        int action = event.getAction();

        if (parentRootIsListView) {
            // Created lazily on the first tracked event. It is released only when a dragging
            // gesture ends.
            if (null == velocityTracker) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    // A touch that lands while the scroller is still running counts as dragging
                    // straight away.
                    dragState = scroller.isFinished() ? NONE : DRAGGING;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int dx = (int) Math.abs(x - downX);
                    int dy = (int) Math.abs(y - downY);
                    // The drag must be mainly vertical, for example dx 10, dy 40 with slop 16 sets
                    // DRAGGING, while dx 50, dy 40 does not.
                    if (dy > touchSlop && dy > dx) {
                        dragState = DRAGGING;
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (dragState == DRAGGING) {
                        // Units of 1000 give pixels per second. Negative Y means upward, so -800
                        // passes the -500 test below.
                        velocityTracker.computeCurrentVelocity(1000);
                        int velocityY = (int) velocityTracker.getYVelocity();
                        // A fast upward vertical fling scrolls the enclosing RecyclerView by this pager's height
                        if (velocityY < -500
                                && null != getParent()
                                && null != getParent().getParent()
                                && null != getParent().getParent().getParent()
                                && getParent().getParent().getParent() instanceof RecyclerView) {
                            RecyclerView rv = (RecyclerView) getParent().getParent().getParent();
                            rv.smoothScrollBy(0, getMeasuredHeight());
                        }
                        if (null != velocityTracker) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                    dragState = NONE;

                    break;
            }
        }
        // Always passed to ViewPager so page swipes still work whatever the tracking above
        // decided.
        return super.onTouchEvent(event);
    }
}
