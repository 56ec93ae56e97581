/*
 * A FrameLayout that stops dispatching a touch event once any direct ClickToExpandTextView child
 * reports it is not folded. Returning false means neither the group nor its children handle that
 * event, and for a down event the rest of the gesture is not delivered either.
 */
package com.wellavio.android.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class ClickToExpandInterceptViewGroup : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i) {
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        for (i in 0..childCount) {
            val child = getChildAt(i)
            if (child is ClickToExpandTextView) {
                if (!child.isFolded()) return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
