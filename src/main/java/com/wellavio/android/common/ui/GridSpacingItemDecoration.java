/*
 * Spreads horizontal gaps across the columns of a RecyclerView grid. Each column gets the same
 * total left plus right inset, and neighbouring items sit about spacing pixels apart; top and
 * bottom offsets stay untouched.
 */
package com.wellavio.android.common.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration{
    /**
     * Four columns are assumed when only spacing is given.
     */
    private int spanCount = 4;
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Per-item share of the gaps. Example: spacing 10 and spanCount 4 give 7.5. After
        // truncation, columns 0 to 3 get left 0, 2, 5, 7 and right 7, 5, 2, 0, so neighbours sit 9
        // to 10 apart.
        float mItemOffset = (spanCount - 1) * spacing * 1.0f/ spanCount;
        outRect.left = (int) (position % spanCount * (spacing - mItemOffset));
        outRect.right = (int) (mItemOffset - position % spanCount * (spacing - mItemOffset));
    }
}
