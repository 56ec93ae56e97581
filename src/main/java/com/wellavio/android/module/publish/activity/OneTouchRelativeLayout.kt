/*
 * Catches every touch event at dispatch, passes it to an optional listener and reports it as
 * consumed, so child views never receive touches.
 */
package com.wellavio.android.module.publish.activity

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

//把所有触摸事件交给listener，并全部消费，子View收不到触摸事件
class OneTouchRelativeLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var listener: TouchListener? = null

    /**
     * Always returns true, even when listener is null or its onTouch returns false, so the whole
     * gesture keeps arriving here.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        listener?.onTouch(event)
        return true
    }

    interface TouchListener {
        fun onTouch(event: MotionEvent?): Boolean
    }

}
