/*
 * SSViewPager that keeps its own copy of the last disallow-intercept request, so gestures with two
 * or more pointers still go through the pager's interception while a child has disallowed it.
 */
package com.wellavio.android.common.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.ies.uikit.viewpager.SSViewPager;

public class MultiTouchViewPager extends SSViewPager {

    private boolean disallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Also updated by dispatchTouchEvent's own calls, which end by setting it true again, so
        // the flag stays as the child left it.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * While interception is disallowed, multi-pointer events are dispatched with
     * interception temporarily allowed again; the disallow flag is restored afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
