/*
 * Draws a vertical scroll bar for a list whose first item may be a large header, by turning item
 * positions into scroll units in scaleToHeaderPixels. The header counts as its height times
 * 1000/283, and every other item counts as 1000. getCutoff supplies the fractional last visible
 * position used by the offset. computeVerticalScrollRange caches the header's visible share in
 * headerOffsetRatio and scrollExtent, and the offset subtracts that share. The extent returns
 * whatever the last range call stored.
 */
package com.wellavio.android.module.detail.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class BigHeaderScrollBarRecyclerView : RecyclerView {

    companion object {
        private val headerHeightDp: Int = 283
        private val maxScrollDistance: Int = 1000
    }

    private var headerView: View? = null
    private var lastHeaderHeight: Int = 0
    private var lastChildCount: Int = 0
    private var headerOffsetRatio: Float = 0f
    private var scrollExtent: Float = 0f

    private var orientationHelper: OrientationHelper? = null
    private val TAG = "BigHeaderScrollBarRecyclerView"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 最后一个可见item的位置，加上它在列表底部露出的部分占自身高度的比例
     */
    private fun getCutoff(): Float {
        // Requires a LinearLayoutManager; the cast throws for any other layout manager.
        val layoutManager = this.layoutManager as LinearLayoutManager
        val position: Int = layoutManager.findLastVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) {
            return 0f
        }

        val visibleView = layoutManager.findViewByPosition(position)
        val orientationHelper = this.orientationHelper
        var cutoff = 0f
        // Only a last item that reaches or passes the bottom edge adds a fraction, e.g. start 900,
        // height 1000 and measurement 400 give (1000-900)/400 = 0.25. A fully shown last item adds
        // 0.
        if (orientationHelper != null && orientationHelper!!.getDecoratedEnd(visibleView) >= height) {
            cutoff = (height - orientationHelper!!.getDecoratedStart(visibleView)).toFloat() / orientationHelper!!.getDecoratedMeasurement(visibleView)
        }
        return position + cutoff
    }

    override fun computeVerticalScrollExtent(): Int {
        return this.scrollExtent.toInt()
    }


    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        // Rebuilt on every layout manager change so getCutoff measures children with the current
        // manager.
        orientationHelper = OrientationHelper.createVerticalHelper(this.layoutManager)
    }

    override fun computeVerticalScrollOffset(): Int {
        // With a 566-pixel header (2000 units), cutoff 3.5 gives 2.5*1000+2000 = 4500 and ratio
        // 0.5 gives 0.5*2000 = 1000, so the offset is 3500.
        return (scaleToHeaderPixels(getCutoff()) - scaleToHeaderPixels(headerOffsetRatio)).toInt()
    }

    override fun computeVerticalScrollRange(): Int {
        val headerHeight: Int = getHeaderHeight()
        // Recomputes only when the scaled header height or attached child count changed; without a
        // header nothing is updated and the extent keeps its last value.
        if (this.lastHeaderHeight != headerHeight || this.lastChildCount != childCount) {
            this.headerView?.let {
                var success = true
                if (height < it.height) {
                    // A view shorter than the header sees only that share of it, e.g. 1000/2000 =
                    // 0.5.
                    this.headerOffsetRatio = height.toFloat() / it.height
                } else {
                    val layoutManager = layoutManager as? LinearLayoutManager
                    val firstVisibleItem = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
                    if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem == 0) {
                        this.headerOffsetRatio = getCutoff()
                    } else {
                        // The header share can't be measured unless item 0 is fully visible; the
                        // cached counts stay old so the next call retries.
                        success = false
                    }
                }
                if (success) {
                    this.lastHeaderHeight = headerHeight
                    this.lastChildCount = childCount
                }
                // Runs even when measuring failed, using the previous ratio.
                this.scrollExtent = scaleToHeaderPixels(this.headerOffsetRatio)
            }
        }
        // Needs an adapter; e.g. 10 items with a 2000-unit header give 9*1000+2000 = 11000.
        return scaleToHeaderPixels(adapter!!.itemCount.toFloat()).toInt()
    }

    private fun getHeaderCount(): Int {
        return if (headerView == null) 0 else 1
    }

    fun setHeaderView(headerView: View?) {
        this.headerView = headerView
    }

    private fun getHeaderHeight(): Int {
        headerView?.let {
            // Integer math: a 566-pixel header gives 1000*566/283 = 2000.
            return maxScrollDistance * it.height / headerHeightDp
        }
        return maxScrollDistance
    }

    /**
     * 把item位置换算成滚动距离：header按其比例高度计算，其余每个item按固定距离计算
     */
    private fun scaleToHeaderPixels(f: Float): Float {
        // With no header getHeaderCount is 0, so every value takes the second branch and gains a
        // constant 1000.
        return if (f < getHeaderCount()) {
            f * getHeaderHeight()
        } else {
            (f - getHeaderCount()) * maxScrollDistance + getHeaderHeight()
        }
    }
}
