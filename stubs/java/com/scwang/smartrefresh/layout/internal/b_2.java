/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** Base of custom headers: a RelativeLayout whose header callbacks do nothing until overridden. */
public abstract class b_2 extends RelativeLayout implements g {
    protected b_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a(i kernel, int height, int extendHeight) {
    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void a(j refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @Override
    public int a(j refreshLayout, boolean success) {
        return 0;
    }
}
