/*
 * Keeps the pager's height in step with its pages. Callers supply one height per page, and during
 * a swipe onPageScrolled blends the heights of the current and next page by the scroll offset,
 * stores the result in currentHeight and requests a layout. onMeasure then forces that value as an
 * exact height. Before any swipe, the height comes from the first child's fixed layout height or,
 * failing that, the first supplied height.
 */
package com.wellavio.android.module.detail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdaptiveViewPager extends ViewPager {

    private int currentHeight;

    private List<Integer> childHeights = new ArrayList<>();

    public AdaptiveViewPager(Context context) {
        this(context, null);
    }

    public AdaptiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Resizing only happens when exactly one height was given per adapter page. Any mismatch
        // leaves the last computed height in place.
        if (childHeights == null || getAdapter() == null || childHeights.size() != getAdapter().getCount()) {
            return;
        }
        int nextPosition = position + 1;
        if (nextPosition < childHeights.size()) {
            int currentItemHeight = childHeights.get(position);
            // Linear blend, for example heights 400 and 600 at offset 0.25 give 400 + 200 * 0.25 =
            // 450.
            currentHeight = (int) (currentItemHeight +
                    (childHeights.get(nextPosition) - currentItemHeight) * positionOffset);
            requestLayout();
        }
    }

    /**
     * Copies the elements into the pager's own list, so later edits to the caller's list are not
     * seen.
     */
    public void setAllChildrenHeight(List<Integer> childrenHeights) {
        childHeights.clear();
        childHeights.addAll(childrenHeights);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentHeight == 0) {
            View view = getChildAt(0);
            if (view != null && view.getLayoutParams().height > 0) {
                currentHeight = view.getLayoutParams().height;
            }
        }
        if (currentHeight == 0 && childHeights.size() > 0) {
            currentHeight = childHeights.get(0);
        }
        // If no height could be found yet, currentHeight is still 0 and the pager is measured with
        // zero height.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
    }


    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Keeps only width and height from the incoming params, placing them in a fresh
        // ViewPager.LayoutParams.
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.width = lp.width;
        layoutParams.height = lp.height;
        return layoutParams;
    }
}
