/*
 * Reserves a gap before each RecyclerView item and paints it with dividerColor. The gap size
 * depends on adapter position: startSpacing for the first item, endSpacing for the last and
 * middleSpacing for the rest, each passed through FeedUtils.dpToPx. getItemOffsets, onDraw and
 * getSpanSize all make this same choice, so the painted band and the reported size agree with the
 * offset the layout reserved.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.wellavio.android.life.basefeed.util.FeedUtils

// vertical == 0L puts the spacing to the left of each item, otherwise above it
class LeftSpacingDecoration(private val vertical: Long,
                            private val startSpacing: Float,
                            private val endSpacing: Float,
                            private val middleSpacing: Float,
                            private val dividerColor: Int) : RecyclerView.ItemDecoration(), SpanSizeProvider {

    /**
     * Returns the gap in pixels for a position, or 0 without a RecyclerView, and both orientations
     * resolve the same way. With 5 items, position 0 gives startSpacing, 4 gives endSpacing and 1
     * to 3 give middleSpacing. With a single item, position 0 gets startSpacing because that
     * branch is checked first.
     */
    override fun getSpanSize(recyclerView: RecyclerView?, position: Int): Int {
        if (recyclerView == null) {
            return 0
        } else if (vertical == 0L) {
            return when (position) {
                0 ->
                    FeedUtils.dpToPx(startSpacing)
                recyclerView.adapter!!.itemCount - 1 ->
                    FeedUtils.dpToPx(endSpacing)

                else ->
                    FeedUtils.dpToPx(middleSpacing)
            }
        } else {
            return when (position) {
                0 ->
                    FeedUtils.dpToPx(startSpacing)
                recyclerView.adapter!!.itemCount - 1 ->
                    FeedUtils.dpToPx(endSpacing)
                else ->
                    FeedUtils.dpToPx(middleSpacing)
            }
        }
    }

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

        // Visits only the children currently attached to the RecyclerView; when there are none,
        // the range is empty and nothing is drawn.
        for (i in 0 until (parent
                .takeIf { recyclerView -> recyclerView.childCount > 0 }
                ?.childCount ?: 0)) {
            val v = parent.getChildAt(i)
            if (v == null) {
                continue
            }
            // The adapter position, not the child index, picks the spacing, so the first visible
            // child gets startSpacing only if it is adapter item 0.
            val index = parent.getChildAdapterPosition(v)
            if (index == 0) {
                if (vertical == 0L)
                    // Along the list direction, each rectangle starts one gap-width before the
                    // item's leading edge and ends at that edge, which is the space getItemOffsets
                    // reserved. In the vertical case it spans the parent's width inside its left
                    // and right padding.
                    canvas.drawRect(v.left.toFloat() - FeedUtils.dpToPx(startSpacing),
                            (parent.height - parent.paddingTop).toFloat(),
                            v.left.toFloat(),
                            parent.paddingBottom.toFloat(), paint)
                else
                    canvas.drawRect(parent.paddingLeft.toFloat(),
                            v.top.toFloat() - FeedUtils.dpToPx(startSpacing),
                            (parent.width - parent.paddingRight).toFloat(),
                            v.top.toFloat(), paint)
            } else if (index == parent.adapter!!.itemCount - 1) {
                if (vertical == 0L)
                    canvas.drawRect(v.left.toFloat() - FeedUtils.dpToPx(endSpacing),
                            (parent.height - parent.paddingTop).toFloat(),
                            v.left.toFloat(),
                            parent.paddingBottom.toFloat(), paint)
                else
                    canvas.drawRect(parent.paddingLeft.toFloat(),
                            v.top.toFloat() - FeedUtils.dpToPx(endSpacing),
                            (parent.width - parent.paddingRight).toFloat(),
                            v.top.toFloat(), paint)
            } else {
                if (vertical == 0L)
                    canvas.drawRect(v.left.toFloat() - FeedUtils.dpToPx(middleSpacing),
                            (parent.height - parent.paddingTop).toFloat(),
                            v.left.toFloat(),
                            parent.paddingBottom.toFloat(), paint)
                else
                    canvas.drawRect(parent.paddingLeft.toFloat(),
                            v.top.toFloat() - FeedUtils.dpToPx(middleSpacing),
                            (parent.width - parent.paddingRight).toFloat(),
                            v.top.toFloat(), paint)
            }

        }
    }

    /**
     * Sets only the left inset (vertical == 0L) or the top inset and leaves the other sides
     * untouched. For example, LeftSpacingDecoration(0, 0f, 8f, 10f, color) gives the first item no
     * gap, each middle item 10dp and the last item 8dp.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent == null) {
            return
        } else {
            val itemPosition = parent.getChildAdapterPosition(view)
            if (vertical == 0L) {
                when (itemPosition) {
                    0 ->
                        outRect?.left = FeedUtils.dpToPx(startSpacing)
                    parent.adapter!!.itemCount - 1 ->
                        outRect?.left = FeedUtils.dpToPx(endSpacing)
                    else ->
                        outRect?.left = FeedUtils.dpToPx(middleSpacing)
                }
            } else {
                when (itemPosition) {
                    0 ->
                        outRect?.top = FeedUtils.dpToPx(startSpacing)
                    parent.adapter!!.itemCount - 1 ->
                        outRect?.top = FeedUtils.dpToPx(endSpacing)
                    else ->
                        outRect?.top = FeedUtils.dpToPx(middleSpacing)
                }

            }
        }
    }
}
