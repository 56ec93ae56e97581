/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** A refresh header: told its size, each move of the pull, each state change and the finish. */
public interface g {
    /** Initialised with the layout's kernel and the header height. */
    void a(i kernel, int height, int extendHeight);

    /** The pull moved: percent of the header height, offset in pixels. */
    void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void a(j refreshLayout, RefreshState oldState, RefreshState newState);

    /** The refresh finished; returns how many ms to wait before settling back. */
    int a(j refreshLayout, boolean success);
}
