/*
 * Reserves a gap after each RecyclerView item and paints a band of dividerColor at its trailing
 * edge. The first item uses startSpacing, the last endSpacing and all others middleSpacing, each
 * passed through FeedUtils.dpToPx. onDraw and getItemOffsets choose the value by the same position
 * test.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.wellavio.android.life.basefeed.util.FeedUtils

// vertical == 0L puts the spacing to the right of each item, otherwise below it
class RightSpacingDecoration(
        private val vertical: Long,
        private val startSpacing: Float,
        private val endSpacing: Float,
        private val middleSpacing: Float,
        private val dividerColor: Int) : RecyclerView.ItemDecoration() {

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val paint = Paint()
        paint.color = dividerColor
        paint.isAntiAlias = true

        if (canvas == null) {
            return
        }

        if (parent == null) {
            return
        }

        // Walks only the attached children; an empty RecyclerView draws nothing.
        for (i in 0 until (parent
                .takeIf { recyclerView -> recyclerView.childCount > 0 }
                ?.childCount ?: 0)) {
            val v = parent.getChildAt(i)
            if (v == null) {
                continue
            }
            // A view with no adapter position (-1) takes middleSpacing, unless the adapter is
            // empty: then itemCount - 1 is also -1 and endSpacing applies.
            val index = parent.getChildAdapterPosition(v)
            if (index == 0) {
                if (vertical == 0L)
                    // Along the list direction, the band covers the last gap-width of the item
                    // itself, ending at its right or bottom edge. In the vertical case it spans
                    // the parent's width between its horizontal padding.
                    canvas.drawRect(v.right.toFloat() - FeedUtils.dpToPx(startSpacing),
                            (parent.height - parent.paddingTop).toFloat(),
                            v.right.toFloat(),
                            parent.paddingBottom.toFloat(), paint)
                else
                    canvas.drawRect(parent.paddingLeft.toFloat(),
                            v.bottom.toFloat() - FeedUtils.dpToPx(startSpacing),
                            (parent.width - parent.paddingRight).toFloat(),
                            v.bottom.toFloat(), paint)
            } else if (index == parent.adapter!!.itemCount - 1) {
                if (vertical == 0L)
                    canvas.drawRect(v.right.toFloat() - FeedUtils.dpToPx(endSpacing),
                            (parent.height - parent.paddingTop).toFloat(),
                            v.right.toFloat(),
                            parent.paddingBottom.toFloat(), paint)
                else
                    canvas.drawRect(parent.paddingLeft.toFloat(),
                            v.bottom.toFloat() - FeedUtils.dpToPx(endSpacing),
                            (parent.width - parent.paddingRight).toFloat(),
                            v.bottom.toFloat(), paint)
            } else {
                if (vertical == 0L)
                    canvas.drawRect(v.right.toFloat() - FeedUtils.dpToPx(middleSpacing),
                            (parent.height - parent.paddingTop).toFloat(),
                            v.right.toFloat(),
                            parent.paddingBottom.toFloat(), paint)
                else
                    canvas.drawRect(parent.paddingLeft.toFloat(),
                            v.bottom.toFloat() - FeedUtils.dpToPx(middleSpacing),
                            (parent.width - parent.paddingRight).toFloat(),
                            v.bottom.toFloat(), paint)
            }

        }
    }

    /**
     * Sets only the right inset (vertical == 0L) or the bottom inset. With 4 items and
     * startSpacing 0f, endSpacing 8f, middleSpacing 10f, items 0 to 3 get 0, 10, 10 and 8 dp after
     * them.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent == null) {
            return
        }
        val itemPosition = parent.getChildAdapterPosition(view)
        if (vertical == 0L) {
            when (itemPosition) {
                0 ->
                    outRect?.right = FeedUtils.dpToPx(startSpacing)
                // For a single item, position 0 matches first, so it gets startSpacing and never
                // endSpacing.
                parent.adapter!!.itemCount - 1 ->
                    outRect?.right = FeedUtils.dpToPx(endSpacing)
                else ->
                    outRect?.right = FeedUtils.dpToPx(middleSpacing)
            }
        } else {
            when (itemPosition) {
                0 ->
                    outRect?.bottom = FeedUtils.dpToPx(startSpacing)
                parent.adapter!!.itemCount - 1 ->
                    outRect?.bottom = FeedUtils.dpToPx(endSpacing)
                else ->
                    outRect?.bottom = FeedUtils.dpToPx(middleSpacing)
            }

        }
    }
}
