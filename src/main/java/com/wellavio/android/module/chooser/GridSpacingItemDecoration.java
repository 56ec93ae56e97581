/*
 * Item decoration that spreads a fixed column gap evenly across a grid and adds a row gap above
 * every row except the first.
 */
package com.wellavio.android.module.chooser;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 4;
    private int spacing;
    private int rowSpacing;

    public GridSpacingItemDecoration(int spacing, int rowSpacing, int spanCount) {
        this.spacing = spacing; // 列间距
        this.rowSpacing = rowSpacing; // 行间距
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int itemPosition = parent.getChildLayoutPosition(view); // item position

        // Each cell gives up per_spacing = spacing*(span-1)/span in total. For example, spacing 12
        // and span 4 give per_spacing 9. Column 0 gets left 0 and right 9, column 1 gets left 3
        // and right 6, column 2 gets left 6 and right 3, and column 3 gets left 9 and right 0.
        // Every gap between neighbours is therefore 12, and both outer edges are 0.
        float per_spacing = spacing * 1.0F * (spanCount - 1) / spanCount;
        outRect.left = (int) (itemPosition % spanCount * (spacing - per_spacing));
        outRect.right = (int) (per_spacing - itemPosition % spanCount * (spacing - per_spacing));

        // Positions below spanCount form the first row, so only later rows get rowSpacing on top.
        // This assumes every item fills exactly one span.
        if (itemPosition < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = rowSpacing;
        }
    }
}
