/*
 * Extends ViewPager so that horizontal drags are intercepted sooner than by the parent's own
 * check. Any exception thrown in touch handling is printed and treated as unhandled (false).
 */
package com.wellavio.android.module.chooser

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent

class EnhancedViewPager : ViewPager {
    private var lastX: Int = 0
    private val displayMetrics: DisplayMetrics

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val resources = context.resources
        displayMetrics = resources.displayMetrics
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            var intercept = super.onInterceptTouchEvent(ev)
            if (ev != null) {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> lastX = ev.x.toInt()
                    else -> {
                        // The threshold is a fortieth of the screen width, using integer division.
                        // For example, at 1080 px it is 27 px. Smaller moves reset lastX, so a
                        // slow drift never adds up, and vertical movement is ignored.
                        if (Math.abs(ev.x - lastX) > displayMetrics.widthPixels / 40) {
                            intercept = true
                        } else {
                            lastX = ev.x.toInt()
                        }
                    }
                }
            }
            intercept
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
