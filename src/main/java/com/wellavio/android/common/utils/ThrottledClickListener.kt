/*
 * Wraps a click listener so that clicks within 500 ms of the last forwarded click are dropped.
 */
package com.wellavio.android.common.utils

import android.view.View

class ThrottledClickListener(
    private var realListener: View.OnClickListener?
) : View.OnClickListener {

    private val throttleIntervalMs = 500

    private var lastClickTime = 0L

    override fun onClick(view: View?) {
        realListener?.let {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - lastClickTime > throttleIntervalMs) {
                it.onClick(view)
                // Only forwarded clicks reset the window: for clicks at 1000, 1300 and 1600 ms,
                // the second is dropped and the third passes.
                lastClickTime = currentClickTime
            }
        }
    }

}
