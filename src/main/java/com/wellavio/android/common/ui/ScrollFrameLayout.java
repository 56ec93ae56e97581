/*
 * Rounded-corner frame layout that lets callers shift its children, or itself, by pixel offsets
 * that survive later layout passes. offsetChild moves a view at once and adds the shift to running
 * totals kept per view id. After each layout, onLayout reapplies those totals to this layout and
 * to each child that has an id, because layout would otherwise put them back. Lookups for ids that
 * were never offset return 0.
 */
package com.wellavio.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

public class ScrollFrameLayout  extends RoundChildFrameLayout {

    private SparseIntArray offsetTops = new SparseIntArray();
    private SparseIntArray offsetLefts = new SparseIntArray();

    public ScrollFrameLayout(Context context) {
        super(context);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        applyOffset(getId(), this);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id != View.NO_ID) {
                applyOffset(id, child);
            }
        }
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, so views that were never offset are left
     * where layout placed them.
     */
    private void applyOffset(int id, View child) {
        int offsetLeft = offsetLefts.get(id);
        if (offsetLeft != 0) {
            child.offsetLeftAndRight(offsetLeft);
        }
        int offsetTop = offsetTops.get(id);
        if (offsetTop != 0) {
            child.offsetTopAndBottom(offsetTop);
        }
    }

    public void offsetChild(View child, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        // Only direct children and this layout itself are accepted; any other view throws.
        if (child.getParent() != this && child != this) {
            throw new IllegalArgumentException("this view is not in ScrollRelativeLayout");
        }
        child.offsetLeftAndRight(dx);
        child.offsetTopAndBottom(dy);
        // A child without an id is not restored after layout, so its offset is not kept: the
        // no-id key would otherwise move this layout when it has no id either.
        if (child != this && child.getId() == View.NO_ID) {
            return;
        }
        int offsetLeft = offsetLefts.get(child.getId());
        // Offsets add up. For example, moving by dy 10 and then by dy -4 stores 6, which every
        // later layout reapplies.
        offsetLefts.put(child.getId(), offsetLeft + dx);
        int offsetTop = offsetTops.get(child.getId());
        offsetTops.put(child.getId(), offsetTop + dy);
    }

    /**
     * Looked up by id, so views that share an id share one total.
     */
    public int getVerticalOffset(View view) {
        return offsetTops.get(view.getId());
    }

    public int getHorizontalOffset(View view) {
        return offsetLefts.get(view.getId());
    }
}
