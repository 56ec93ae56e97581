/*
 * Returning true claims every touch, so the view's own touch handling, such as scrolling, never
 * runs.
 */
package com.wellavio.android.module.publish.view

import android.view.MotionEvent
import android.view.View

// Consumes every touch event.
internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
