/*
 * Draws a thin line above every RecyclerView item except the one at adapter position 0, inset from
 * both sides by dividerInset. getItemOffsets reserves dividerHeight above every item, the first
 * included, and onDraw paints into that gap. getSpanSize reports the same height for callers of
 * SpanSizeProvider.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.wellavio.android.life.basefeed.util.FeedUtils

class LineDividerDecoration(color: Int) : RecyclerView.ItemDecoration(), SpanSizeProvider {

    private val paint = Paint()

    init {
        paint.color = color
        paint.isAntiAlias = true
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (c == null || parent == null) return
        parent.takeIf {
            (it.childCount > 0)
        }?.let {
            for (i in 0 until it.childCount) {
                val childView = it.getChildAt(i) ?: continue
                val adapterPosition = it.getChildAdapterPosition(childView)
                // The first item is skipped here, but getItemOffsets still leaves its empty gap.
                if (adapterPosition == 0) {
                    continue
                }
                val marginLayoutParams = (childView.layoutParams as? RecyclerView.LayoutParams)
                val topMargin = marginLayoutParams?.topMargin ?: 0
                // The line ends just above the child's top margin; with top 100 px, topMargin 10
                // and dividerHeight 1, it covers y 89 to 90.
                c.drawRect(it.paddingLeft.toFloat() + dividerInset, (childView.top - topMargin - dividerHeight).toFloat(),
                        it.width - it.paddingRight.toFloat() - dividerInset, (childView.top - topMargin).toFloat(),
                        paint)

            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent == null || outRect == null) return
        outRect.top = dividerHeight
    }

    override fun getSpanSize(rv: RecyclerView?, position: Int): Int {
        return if (rv == null) 0 else {
            dividerHeight
        }
    }

    companion object {
        /**
         * Both sizes are converted to pixels once and shared by every instance.
         */
        val dividerHeight = FeedUtils.dpToPx(0.5f)
        val dividerInset = FeedUtils.dpToPx(15.0f)
    }
}
