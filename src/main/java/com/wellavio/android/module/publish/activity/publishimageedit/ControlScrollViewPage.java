/*
 * A ViewPager whose paging can be turned off. After setCanScroll(false), both touch hooks return
 * false without running the ViewPager logic, so swipes neither start nor continue a page change.
 * Paging starts enabled.
 */
package com.wellavio.android.module.publish.activity.publishimageedit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlScrollViewPage extends ViewPager {
    boolean isCanScroll = true;

    public ControlScrollViewPage(Context context) {
        super(context);
    }

    public ControlScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean scrollable) {
        this.isCanScroll = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onInterceptTouchEvent(ev) : isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onTouchEvent(ev) : isCanScroll;
    }

}
