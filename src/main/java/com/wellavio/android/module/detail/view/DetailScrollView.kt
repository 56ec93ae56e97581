/*
 * A NestedScrollView that declines to steal drags that have so far travelled more sideways than
 * vertically, leaving them to its children. It sums absolute movement on each axis from
 * ACTION_DOWN onward, and hands the event to the parent class's own intercept check only while
 * vertical travel is at least as large.
 */
package com.wellavio.android.module.detail.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.abs

class DetailScrollView(context: Context, attrs: AttributeSet?, defStyle: Int) : NestedScrollView(context, attrs, defStyle) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    private var totalDx = 0f
    private var totalDy = 0f
    private var lastX = 0f
    private var lastY = 0f

    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            // The totals reset at the start of each gesture, and DOWN still reaches super so the
            // parent class can begin its own tracking.
            MotionEvent.ACTION_DOWN -> {
                totalDy = 0f
                totalDx = totalDy
                lastX = motionEvent.x
                lastY = motionEvent.y
            }
            MotionEvent.ACTION_MOVE -> {
                val x = motionEvent.x
                val y = motionEvent.y
                totalDx += abs(x - lastX)
                totalDy += abs(y - lastY)
                lastX = x
                lastY = y
                // leave mostly horizontal drags to the children
                if (totalDx > totalDy) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(motionEvent)
    }
}
